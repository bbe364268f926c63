/*
 * Spawns falling leaves and tinted dots in response to touch events, building each one as an
 * AnimImage with its own property animators and queuing it in the inherited animImages list. The
 * leaf bitmaps and the drawn circle live in static fields shared by every instance. The
 * constructor redraws the circle and loads the leaves only when addCreateObjectRecord returns
 * true, and onRelease recycles them only when delCreateObjectRecord returns true. onTouch drives
 * spawning: its first call queues a larger batch, and later calls add a smaller batch whenever
 * enough time has passed since the last one.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksLeavesFramePart extends AbsTouchAnimPart {
    private long lastAddTime;
    private static String[] paths = {
            "frame/tks_leaves/01.webp",
            "frame/tks_leaves/02.webp",
            "frame/tks_leaves/03.webp",
            "frame/tks_leaves/04.webp",
            "frame/tks_leaves/05.webp"
    };
    /**
     * One slot per entry in paths, filled by the constructor and recycled and nulled by onRelease;
     * addAnimImage reads slots by random index, so a null or recycled slot is possible there.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Shared 70x70 white circle drawn by drawCircle; addAnimImage1 queues it tinted with one of
     * colors.
     */
    private static Bitmap bmp;
    /**
     * Six-digit hex RGB strings, two characters per channel, parsed in addAnimImage1.
     */
    private String[] colors = new String[]{
            "F2BE00", "BA9843",
    };


    /**
     * drawCircle runs on every construction, but the leaf assets are read only when
     * addCreateObjectRecord returns true, so instances share one set of leaf bitmaps.
     */
    public TksLeavesFramePart(Context context, long startTime) {
        super(context, startTime);
        drawCircle();
        if (addCreateObjectRecord(TksLeavesFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * Queues one leaf picked at random from bmps that falls from y -100 to canvasHeight, fades out
     * late, spins, and then either pulses in scale (images 2 and 3) or sways sideways (the
     * others).
     */
    private void addAnimImage(int index_x, int index_y, long deltaTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

        int randomImageIndex = random.nextInt(bmps.length);
        // Nothing is queued when the picked slot is empty or already recycled, for example after
        // onRelease.
        if (bmps[randomImageIndex] == null || bmps[randomImageIndex].isRecycled()) {
            return;
        }
        images.add(bmps[randomImageIndex]);
        animImage.setImages(images);

        // Each leaf gets a random 0 to 299 delay so a batch does not move in lockstep, and the end
        // time keeps every lifetime exactly duration long.
        deltaTime = deltaTime + random.nextInt(300);
        animImage.setStartTime(deltaTime);
        animImage.setEndTime(deltaTime + duration);

        //设置缩放与平移
        int DWidth = getIValueFromRelative(1080);
        // Width is 55 to 64 relative units, scaled through getIValueFromRelative.
        float showWidth = getIValueFromRelative(55) + getIValueFromRelative(random.nextInt(10));
        animImage.setShowWidth(showWidth);
        // Centres the leaf on a random x in [0, DWidth); nextInt throws if DWidth is not positive.
        // Example: nextInt gives 500 and showWidth is 60, so x is 470.
        float scrollLeft = random.nextInt(DWidth) - showWidth / 2;
        animImage.setX(scrollLeft);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        //设置Y轴下移动画
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", -100, canvasHeight);
        anim.setDuration(duration);
        animators.add(anim);

        // Six evenly spaced keyframes keep full opacity until the interpolated fraction reaches
        // 0.8. DecelerateInterpolator maps t to 1-(1-t)^2, which gives 0.8 at t of about 0.55, so
        // the fade covers roughly the last 45% of the lifetime.
        anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        animators.add(anim);

        // With one value, ObjectAnimator animates from the current rotate value to this target.
        // The sign is random and the size is 50 plus 0 to 299 relative units.
        anim = ObjectAnimator.ofFloat(animImage, "rotate", (random.nextInt(2) == 0 ? -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(300))));
        anim.setDuration(duration);
        animators.add(anim);
        // Here only the xScale animator is added inside the branch; the yScale or sway animator
        // built last is added by the shared add after the branch.
        if (randomImageIndex == 2 || randomImageIndex == 3) {
            // Seven keyframes alternate between 1.0 and 1.1, which gives three pulses that end
            // back at 1.0.
            anim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
            anim.setDuration(duration);
            anim.setInterpolator(new LinearInterpolator());
            animators.add(anim);
            anim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
            anim.setDuration(duration);
            anim.setInterpolator(new LinearInterpolator());
        } else {
            // CycleInterpolator(2.0f) follows a sine wave, so x swings to both sides of its start
            // by a random 0 to 79 relative units, twice, and ends where it began.
            anim = ObjectAnimator.ofFloat(animImage, "x", (scrollLeft + (random.nextInt(2) == 0 ? -getIValueFromRelative(random.nextInt(80)) : getIValueFromRelative(random.nextInt(80)))));
            anim.setDuration(duration);
            anim.setInterpolator(new CycleInterpolator(2.0f));
        }
        animators.add(anim);


        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * Queues the shared circle tinted with a random entry of colors. It is smaller than a leaf (35
     * to 44 units) and gets the same fall, fade and spin, and it always pulses in scale.
     */
    private void addAnimImage1(int index_x, int index_y, long deltaTime) {
        if (bmp == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

        images.add(bmp);
        animImage.setImages(images);

        deltaTime = deltaTime + random.nextInt(300);
        animImage.setStartTime(deltaTime);
        animImage.setEndTime(deltaTime + duration);

        //设置颜色
        int randomColor = random.nextInt(colors.length);
        // Each channel is two hex digits divided by 255. Example: "F2BE00" gives r 242/255 ≈
        // 0.949, g 190/255 ≈ 0.745, b 0.
        float r = Integer.valueOf(colors[randomColor].substring(0, 2), 16).intValue() / 255.0f;
        float g = Integer.valueOf(colors[randomColor].substring(2, 4), 16).intValue() / 255.0f;
        float b = Integer.valueOf(colors[randomColor].substring(4, 6), 16).intValue() / 255.0f;
        animImage.setRGB(r, g, b);

        //设置缩放与平移
        int DWidth = getIValueFromRelative(1080);
        float showWidth = getIValueFromRelative(35) + getIValueFromRelative(random.nextInt(10));
        animImage.setShowWidth(showWidth);
        float scrollLeft = random.nextInt(DWidth) - showWidth / 2;
        animImage.setX(scrollLeft);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        //设置Y轴下移动画
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", -100, canvasHeight);
        anim.setDuration(duration);
        animators.add(anim);

        anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 255, 255, 0);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
        animators.add(anim);

        anim = ObjectAnimator.ofFloat(animImage, "rotate", (random.nextInt(2) == 0 ? -getIValueFromRelative(50) - getIValueFromRelative(random.nextInt(300)) : getIValueFromRelative(50) + getIValueFromRelative(random.nextInt(300))));
        anim.setDuration(duration);
        animators.add(anim);

        anim = ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);

        anim = ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);


        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    /**
     * Replaces the static bmp with a new 70x70 ARGB bitmap and paints a white anti-aliased circle
     * of radius 15 centred at (40,40) on it.
     */
    public void drawCircle() {
        bmp = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        canvas.drawCircle(40, 40, 15, paint);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash code.
        return 1404496232;
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled only when delCreateObjectRecord returns true. Each slot is then set
        // to null so that the null checks in addAnimImage skip it.
        if (delCreateObjectRecord(TksLeavesFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            // The shared circle is recycled and cleared as well, so addAnimImage1 returns early
            // until a new instance redraws it.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }

    }

    /**
     * Per-instance flag, so each part queues its own opening batch on its first touch.
     */
    private boolean isFirst = true;

    @Override
    protected void onTouch(float x, float y, long deltaTime) {
        //在头添加一组
        if (isFirst) {
            for (int i = 0; i < 6; i++) {
                // Times are passed relative to this part's startTime, which matches the start and
                // end times stored on each AnimImage.
                addAnimImage(0, 0, deltaTime - startTime);
            }
            addAnimImage1(0, 0, deltaTime - startTime);
            isFirst = false;
            // Setting lastAddTime here makes the difference below zero, so the first call queues
            // only the opening batch.
            lastAddTime = deltaTime;
        }
        // Math.abs counts a jump in either direction. Example: with a duration of 4000, a new
        // batch of two leaves and one dot needs touches more than 200 apart.
        if (Math.abs(deltaTime - lastAddTime) > duration / 20) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(0, 0, deltaTime - startTime);
            }
            addAnimImage1(0, 0, deltaTime - startTime);
            lastAddTime = deltaTime;
        }
    }

}
