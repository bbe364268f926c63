/*
 * A touch that is accepted adds one reindeer AnimImage and ten snowflake AnimImages to animImages,
 * all timed from the touch relative to startTime. The reindeer's two bitmaps alternate through an
 * endless bmpIndex animator while an x animator carries it across. Each flake falls and turns with
 * a random delay, size and position. The three bitmaps are static and shared by all instances.
 * They are loaded when addCreateObjectRecord returns true and recycled when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * Christmas frame: a reindeer runs across the bottom of the canvas, its two run frames
 * alternating, while snowflakes fall behind it. A new run starts every duration.
 */
public class DeerFramePart extends AbsTouchAnimPart {

    private static String[] deerPaths = {"frame/deer/01.webp", "frame/deer/02.webp"};
    private static String flakePath = "frame/deer/03.webp";
    private static Bitmap[] deerBmps = new Bitmap[deerPaths.length];
    private static Bitmap flakeBmp;

    public DeerFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(DeerFramePart.class)) {
            for (int i = 0; i < deerPaths.length; i++) {
                deerBmps[i] = getImageFromAssets(deerPaths[i]);
            }
            flakeBmp = getImageFromAssets(flakePath);
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // One run and ten flakes at once, then again each time more than a duration has passed.
        if (isFirst || Math.abs(time - lastAddTime) > duration) {
            addDeer(time - startTime);
            for (int i = 0; i < 10; i++) {
                addFlake(time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
    }

    /**
     * Only the bitmaps are checked here, not the canvas size, so a run can be added while the
     * canvas width is still 0.
     */
    private void addDeer(long time) {
        if (deerBmps[0] == null || deerBmps[1] == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(deerBmps[0]);
        images.add(deerBmps[1]);
        animImage.setImages(images);
        animImage.setStartTime(time);
        animImage.setEndTime(time + duration);
        int w = getIValueFromRelative(360);
        animImage.setShowWidth(w);
        // This subtracts the image's height, taken as w / getWhScale(), and a relative margin from
        // the canvas height, which lifts the deer's bottom edge 40 relative units above the canvas
        // bottom.
        animImage.setY(canvasHeight - w / animImage.getWhScale() - getIValueFromRelative(40));
        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();
        // Enters at the right edge and leaves past the left one.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, -w);
        setAnim(anim, duration, 0);
        animators.add(anim);
        // Switches the run frame every 150 ms.
        anim = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
        setAnim(anim, 300, ValueAnimator.INFINITE);
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void addFlake(long time) {
        if (flakeBmp == null || canvasWidth < 1) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(flakeBmp);
        animImage.setImages(images);
        // The random bound needs a duration of at least 2 ms. With a duration of 6000, flakes
        // start within 0 to 2999 ms and each falls for the full 6000 ms.
        long start = time + random.nextInt((int) duration / 2);
        animImage.setStartTime(start);
        animImage.setEndTime(start + duration);
        int w = getIValueFromRelative(20 + random.nextInt(40));
        animImage.setShowWidth(w);
        // Unlike the hearts and eggs, the flake's left edge is random, not its centre, so flakes
        // near the right side can be partly cut off.
        animImage.setX(random.nextInt((int) canvasWidth));
        animImage.setAlpha(230);

        List<ValueAnimator> animators = new ArrayList<>();
        // Starting at -w hides the flake just above the top edge, and ending at canvasHeight takes
        // it fully below the bottom.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", -w, canvasHeight);
        setAnim(anim, duration, 0);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextBoolean() ? 180 : -180);
        setAnim(anim, duration, 0);
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    /**
     * A repeat count of 0 plays the animator once; INFINITE is passed for the run-frame cycle.
     */
    private void setAnim(ValueAnimator anim, long duration, int repeatCount) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(repeatCount);
    }

    @Override
    public int hashCode() {
        return "deer".hashCode();
    }

    @Override
    public void onRelease() {
        // Every static slot is set to null after recycling, so a later instance that loads again
        // does not reuse recycled bitmaps, and the add methods skip nulls meanwhile.
        if (delCreateObjectRecord(DeerFramePart.class)) {
            for (int i = 0; i < deerBmps.length; i++) {
                if (deerBmps[i] != null && !deerBmps[i].isRecycled()) {
                    deerBmps[i].recycle();
                }
                deerBmps[i] = null;
            }
            if (flakeBmp != null && !flakeBmp.isRecycled()) {
                flakeBmp.recycle();
            }
            flakeBmp = null;
        }
    }
}
