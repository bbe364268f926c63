/*
 * Each touch that is accepted adds a batch of heart AnimImages to animImages, with random bitmaps,
 * timing and size. Each heart gets four animators that run over its own life: rise, growth,
 * rotation and fade. The four bitmaps are static and shared by every instance. They are loaded
 * only when addCreateObjectRecord returns true and recycled only when delCreateObjectRecord
 * returns true, so every instance draws the same Bitmap objects.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * Hearts of four colours float up from the bottom edge, growing, turning a little and fading
 * out near the top. Twelve hearts start every half duration.
 */
public class ColorfulLoveFramePart extends AbsTouchAnimPart {

    private static String[] paths = {"frame/colorful_love/01.webp", "frame/colorful_love/02.webp",
            "frame/colorful_love/03.webp", "frame/colorful_love/04.webp"};
    /**
     * Slots are null until loaded and are set to null again on release; addAnimImage skips a null
     * pick.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public ColorfulLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(ColorfulLoveFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The gap test is strict: with a duration of 4000, a touch exactly 2000 ms after the last
        // batch adds nothing, and one at 2001 ms adds a batch.
        if (isFirst || Math.abs(time - lastAddTime) > duration / 2) {
            for (int i = 0; i < 12; i++) {
                addAnimImage(time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
    }

    private void addAnimImage(long time) {
        Bitmap bmp = bmps[random.nextInt(bmps.length)];
        if (bmp == null || canvasWidth < 1) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        // Starts spread over half a duration; each heart lives 3/4 to 1 duration.
        long start = time + random.nextInt((int) duration / 2);
        long life = duration * 3 / 4 + random.nextInt((int) duration / 4);
        animImage.setStartTime(start);
        animImage.setEndTime(start + life);
        int w = getIValueFromRelative(60 + random.nextInt(60));
        animImage.setShowWidth(w);
        // Subtracting half the width puts the heart's centre somewhere in [0, canvasWidth).
        animImage.setX(random.nextInt((int) canvasWidth) - w / 2f);
        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();
        // The heart ends between a third and a fifth of the canvas height from the top. For
        // example, with a height of 1500 and a random value of 1, it rises from 1500 to 375.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight / (3 + random.nextInt(3)));
        setAnim(anim, life);
        // This must come after setAnim, which would otherwise put back the linear interpolator.
        anim.setInterpolator(new DecelerateInterpolator());
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(animImage, "showWidth", w, w * 1.6f);
        setAnim(anim, life);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextBoolean() ? 30 : -30);
        setAnim(anim, life);
        animators.add(anim);
        // Opaque for most of the way, then fades out.
        anim = ObjectAnimator.ofInt(animImage, "alpha", 255, 255, 255, 0);
        setAnim(anim, life);
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A constant string hash gives every instance the same hash, whatever its start time or
        // images.
        return "colorful_love".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(ColorfulLoveFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }
}
