/*
 * Spawns rising ghosts on top of AbsTouchAnimPart. Each onTouch call that passes the time check
 * adds one ghost for each quarter of the width, shown from a randomly chosen shared bitmap. Each
 * AnimImage has three animators: a linear rise, an endless sideways sway, and an alpha sequence
 * that fades in, holds and fades out. The three bitmaps are static. They load only when
 * addCreateObjectRecord returns true and are recycled only when delCreateObjectRecord returns
 * true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * Halloween frame: ghosts rise from the bottom edge, swaying left and right, fading in, holding
 * and fading out. Four ghosts start every half duration.
 */
public class HWGhostFramePart extends AbsTouchAnimPart {

    private static String[] paths = {"frame/hw_ghost/01.webp", "frame/hw_ghost/02.webp", "frame/hw_ghost/03.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public HWGhostFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(HWGhostFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // Math.abs means a backward seek of more than half a duration also adds a batch.
        if (isFirst || Math.abs(time - lastAddTime) > duration / 2) {
            for (int i = 0; i < 4; i++) {
                addAnimImage(i, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
    }

    /** Ghost `slot` of four rises in its own quarter of the width. */
    private void addAnimImage(int slot, long time) {
        Bitmap bmp = bmps[random.nextInt(bmps.length)];
        // Requires at least 4 px so that the quarter-width random bound below is at least 1.
        if (bmp == null || canvasWidth < 4) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        // The start delay is under a quarter of the duration.
        long start = time + random.nextInt((int) duration / 4);
        animImage.setStartTime(start);
        animImage.setEndTime(start + duration);
        // Width is 160 to 239 relative units.
        int w = getIValueFromRelative(160 + random.nextInt(80));
        // For example, on an 800 px canvas, slot 2 gives a centre in 400 to 599. Half the width is
        // then taken off so that point becomes the image's centre.
        float x = canvasWidth / 4 * slot + random.nextInt((int) canvasWidth / 4) - w / 2f;
        animImage.setShowWidth(w);
        animImage.setX(x);
        // Alpha starts at 0, so the ghost is invisible until the fade begins.
        animImage.setAlpha(0);

        List<ValueAnimator> animators = new ArrayList<>();
        // Rises linearly from the bottom edge to one third of the height over the whole duration.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight / 3f);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);
        int sway = getIValueFromRelative(40);
        // The x animator drives the horizontal position from x - sway to x + sway, overriding
        // setX. Each leg lasts a third of the duration and reverses without end.
        anim = ObjectAnimator.ofFloat(animImage, "x", x - sway, x + sway);
        anim.setDuration(duration / 3);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        animators.add(anim);
        // The three legs add up to about one duration. For example, 4000 splits into 1000 ms fade
        // in, 2000 ms hold and 1000 ms fade out, with peak alpha 220.
        ObjectAnimator fadeIn = ObjectAnimator.ofInt(animImage, "alpha", 0, 220);
        fadeIn.setDuration(duration / 4);
        ObjectAnimator hold = ObjectAnimator.ofInt(animImage, "alpha", 220, 220);
        hold.setDuration(duration / 2);
        ObjectAnimator fadeOut = ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        fadeOut.setDuration(duration / 4);
        animators.add(new LinearPlayAnimator(fadeIn, hold, fadeOut));
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    @Override
    public int hashCode() {
        // Every instance of this class has the same hash.
        return "hw_ghost".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HWGhostFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }
}
