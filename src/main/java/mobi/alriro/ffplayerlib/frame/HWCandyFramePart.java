/*
 * Spawns falling candies on top of AbsTouchAnimPart. Each onTouch call that passes the time check
 * queues AnimImage objects into animImages. Each image gets its own start delay, width, x
 * position, a y animator for the fall and a rotate animator for the spin. The four candy bitmaps
 * are static and shared between instances. The constructor decodes them only when
 * addCreateObjectRecord returns true, and onRelease recycles them only when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * Halloween frame: wrapped candies rain down from above the top edge, spinning and speeding up
 * as they fall. Six candies start every third of the duration.
 */
public class HWCandyFramePart extends AbsTouchAnimPart {

    private static String[] paths = {"frame/hw_candy/01.webp", "frame/hw_candy/02.webp",
            "frame/hw_candy/03.webp", "frame/hw_candy/04.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public HWCandyFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(HWCandyFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // Math.abs lets a jump backwards by more than a third also trigger a batch. For example,
        // with duration 3000, a batch is added once the gap exceeds 1000 ms.
        if (isFirst || Math.abs(time - lastAddTime) > duration / 3) {
            for (int i = 0; i < 6; i++) {
                // The image times are relative to the part's startTime.
                addAnimImage(time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
    }

    private void addAnimImage(long time) {
        Bitmap bmp = bmps[random.nextInt(bmps.length)];
        // Returns early while the canvas is under 1 px wide, because the width is used as a random
        // bound below.
        if (bmp == null || canvasWidth < 1) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        // The delay is under a third of the duration. With duration 3000 a candy starts 0 to 999
        // ms after the batch. The cast applies to duration before the division.
        long start = time + random.nextInt((int) duration / 3);
        animImage.setStartTime(start);
        animImage.setEndTime(start + duration);
        // Width is 80 to 139 relative units.
        int w = getIValueFromRelative(80 + random.nextInt(60));
        animImage.setShowWidth(w);
        // Taking off half the width puts the image's centre at a random x in [0, canvasWidth).
        animImage.setX(random.nextInt((int) canvasWidth) - w / 2f);
        animImage.setAlpha(255);

        List<ValueAnimator> animators = new ArrayList<>();
        // The fall starts one image width above the top edge and ends at the bottom edge.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", -w, canvasHeight);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateInterpolator());
        animators.add(anim);
        // The total spin is 180 to 539 degrees, clockwise or counter-clockwise at random.
        int turn = 180 + random.nextInt(360);
        anim = ObjectAnimator.ofFloat(animImage, "rotate", 0, random.nextBoolean() ? turn : -turn);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    @Override
    public int hashCode() {
        // Every instance of this class has the same hash.
        return "hw_candy".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HWCandyFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }
}
