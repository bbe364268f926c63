/*
 * Spawns bursts of spinning, drifting gold flakes around a touch point, and the two larger flake
 * shapes also flip vertically. The constructor loads seven asset bitmaps into a static array
 * shared by all instances. It then replaces each of the first six with a mutable copy that has the
 * last image drawn blurred at its center. onTouch calls addAnimImage seven times per burst; each
 * call picks one of the six flake slots, sets random timing, size, offset and animators, and
 * stretches this.endTime to cover the new sprite. onRelease recycles and clears every slot when
 * delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class GoldSnowAnimPart extends AbsTouchAnimPart {

    /**
     * Slots 0 to 5 hold flakes and slot 6 holds the overlay image; the array length must match
     * paths.
     */
    private static Bitmap[] bmps = new Bitmap[7];
    /**
     * Slots 0 and 2 name the same asset, and so do slots 1 and 3. Those two flakes are therefore
     * picked twice as often as the single flakes in slots 4 and 5.
     */
    private static String[] paths = {"touchanim/goldsnow/01.webp",
            "touchanim/goldsnow/02.webp",
            "touchanim/goldsnow/01.webp",
            "touchanim/goldsnow/02.webp",
            "touchanim/goldsnow/03.webp",
            "touchanim/goldsnow/04.webp",
            "touchanim/colorstar/03.webp"
    };

    public GoldSnowAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(GoldSnowAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                // Each slot is written under the array's lock.
                synchronized (bmps) {
                    bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
                }
            }
            // The overlay pass runs only when the last slot loaded; otherwise the flakes stay as
            // loaded.
            if (paths.length > 4 && bmps[paths.length - 1] != null) {
                for (int i = 0; i < paths.length - 1; i++) {
                    // copy gives a mutable ARGB_8888 bitmap, which a Canvas needs to draw into.
                    Bitmap bmp = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                    if (bmp != null) {
                        Canvas canvas = new Canvas(bmp);
                        Paint paint = new Paint();
                        // The radius-50 blur softens the overlay drawn from the last slot.
                        paint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
                        // These insets center a half-size rectangle. For a 100 by 80 flake, width
                        // is (100 - 50) / 2 = 25 and height is (80 - 40) / 2 = 20, so the overlay
                        // fills 25..75 across and 20..60 down.
                        int width = (canvas.getWidth() - canvas.getWidth() / 2) / 2;
                        int height = (canvas.getHeight() - canvas.getHeight() / 2) / 2;
                        canvas.drawBitmap(bmps[paths.length - 1], new Rect(0, 0, bmps[paths.length - 1].getWidth(), bmps[paths.length - 1].getHeight()), new RectF(width, height, width + canvas.getWidth() / 2, height + canvas.getHeight() / 2), paint);
                        // The slot now holds the composited copy, which is what addAnimImage
                        // draws.
                        bmps[i] = bmp;
                    }
                }
            }
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (bmps == null) {
            return;
        }
        //创建动画
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmappics = new ArrayList<>();
        // The bound bmps.length - 1 yields 0 to 5, so the overlay slot is never drawn on its own.
        int i = random.nextInt(bmps.length - 1);
        bitmappics.add(bmps[i]);
        animImage.setImages(bitmappics);
        //设置开始结束时间
        long starttime = time + random.nextInt((int) duration / 60);
        // The start is delayed by 0 to duration/60 - 1. Because random.nextInt(100) - 200 lies in
        // -200..-101, the life is duration plus 101 to 200. duration must be at least 60 for
        // nextInt's bound to be positive.
        long endTime = starttime + duration - (random.nextInt(100) - 200);
        if (this.endTime < startTime + endTime) {
            this.endTime = startTime + endTime;
        }
        long dur = endTime - starttime;
        animImage.setStartTime(starttime);
        animImage.setEndTime(endTime);
        int imgWidth;
        int width;
        imgWidth = getIValueFromRelative(10f);
        // Slots 4 and 5 are drawn two to three times the 10-unit relative size; the rest are one
        // to one and a half times.
        if (i == 4 || i == 5) {
            width = getIValueFromRelative(20f) + random.nextInt(getIValueFromRelative(10f));
        } else {
            width = getIValueFromRelative(10f) + random.nextInt(getIValueFromRelative(5f));
        }
        int height = Math.round(width / animImage.getWhScale());
        // The random offset of up to imgWidth places the flake right of and below the touch point.
        animImage.setX(x + random.nextInt(imgWidth) - width / 2);
        animImage.setY(y + random.nextInt(imgWidth) - height / 2);
        animImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<>();

        // The tint is fixed at 254/255, 226/255 and 83/255 for all flakes.
        animImage.setRGB(Integer.valueOf("FE", 16) / 255f, Integer.valueOf("E2", 16) / 255f, Integer.valueOf("53", 16) / 255f);
        //设置宽度动画
        ObjectAnimator whAnim;
        // The large flakes widen by up to 29 relative units plus twice imgWidth; the small ones
        // widen by up to 4 units.
        if (i == 4 || i == 5) {
            whAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, width + getIValueFromRelative(random.nextInt(30)) + imgWidth * 2);
        } else {
            whAnim = ObjectAnimator.ofFloat(animImage, "showWidth", width, width + getIValueFromRelative(random.nextInt(5)));
        }
        setAnim(whAnim, dur);
        animators.add(whAnim);
        //设置y动画
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(),
                animImage.getY() - getIValueFromRelative(50f) + random.nextInt(getIValueFromRelative(100f)));
        // The drift ends up to 50 relative units either way and eases out toward the end.
        yAnim.setDuration(dur);
        yAnim.setInterpolator(new DecelerateInterpolator());
        yAnim.setRepeatCount(0);
        animators.add(yAnim);
        //设置x动画
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(),
                animImage.getX() - getIValueFromRelative(50f) + random.nextInt(getIValueFromRelative(100f)));
        xAnim.setDuration(dur);
        xAnim.setInterpolator(new DecelerateInterpolator());
        xAnim.setRepeatCount(0);
        animators.add(xAnim);

        //设置旋转动画
        ObjectAnimator rotateAnim;
        // j is shared by the rotation and the vertical flip. 0 spins forward, while 1 and 2 spin
        // backward, so backward spins are twice as likely.
        int j = random.nextInt(3);
        if (j == 0) rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 0f, 360f);
        else rotateAnim = ObjectAnimator.ofFloat(animImage, "rotate", 360f, 0f);
        // The spin period is up to 199 shorter than the life and restarts forever, so the spin
        // does not end in step with the fade.
        rotateAnim.setDuration(dur - random.nextInt(Math.round(200f)));
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(-1);
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        animators.add(rotateAnim);
        // Only slots 4 and 5 get a flip. j 0 opens from 0.1 to full height, j 1 closes, and j 2
        // adds no flip.
        if (i >= 4) {
            ObjectAnimator yScaleAnim = null;
            if (j == 0) {
                yScaleAnim = ObjectAnimator.ofFloat(animImage, "yScale", 0.1f, 1f);
            } else if (j == 1) {//缩小
                yScaleAnim = ObjectAnimator.ofFloat(animImage, "yScale", 1f, 0.1f);
            }

            if (yScaleAnim != null) {
                // One flip lasts from dur/10 to just under dur/5 and reverses forever; dur/10 must
                // be at least 1 for nextInt.
                yScaleAnim.setDuration(dur / 10 + random.nextInt((int) dur / 10));
                yScaleAnim.setInterpolator(new LinearInterpolator());
                yScaleAnim.setRepeatCount(-1);
                yScaleAnim.setRepeatMode(ValueAnimator.REVERSE);
                animators.add(yScaleAnim);
            }
        }

        //设置透明度动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        // The evenly spaced keyframes keep the flake nearly opaque for two thirds of its life
        // before it fades.
        setAnim(alphaAnim, dur);
        animators.add(alphaAnim);
        //设置亮度动画
        ObjectAnimator brightnesAnim = ObjectAnimator.ofInt(animImage, "brightness", 50, random.nextInt(2) == 0 ? 90 : 110);
        // Brightness climbs from 50 to 90 or 110 within the first third of the life.
        brightnesAnim.setDuration(dur / 3);
        brightnesAnim.setInterpolator(new LinearInterpolator());
        brightnesAnim.setRepeatCount(0);
        animators.add(brightnesAnim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns a burst and sets lastAddTime, so the gap check below cannot spawn
        // a second burst on the same call.
        if (isFirst) {
            for (int i = 0; i < 7; i++) {
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Further bursts need more than duration/60 between touches.
        if (Math.abs(time - lastAddTime) > duration / 60) {
            for (int i = 0; i < 7; i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    @Override
    public void onRelease() {
        // Every slot is first recycled and then nulled, and this happens only when
        // delCreateObjectRecord returns true.
        if (delCreateObjectRecord(GoldSnowAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode() {
        return 524866791;
    }
}
