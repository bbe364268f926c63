/*
 * Spawns drifting clouds on top of AbsTouchAnimPart. The first onTouch call adds two clouds
 * already partway across. After that, one cloud is added whenever more than one duration has
 * passed since lastAddTime. Each cloud lives four durations, minus the part it has already
 * crossed. An x animator and an alpha animator both run over that remaining time. The three
 * bitmaps are static. They load only when addCreateObjectRecord returns true and are recycled only
 * when delCreateObjectRecord returns true.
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
 * White clouds drift slowly across the upper half of the canvas, from one side to the other,
 * fading in and out at the edges. A cloud starts every duration and crosses in four.
 */
public class WhiteCloudFramePart extends AbsTouchAnimPart {

    private static String[] paths = {"frame/white_cloud/01.webp", "frame/white_cloud/02.webp", "frame/white_cloud/03.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public WhiteCloudFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(WhiteCloudFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst) {
            // Two clouds already on their way, so the sky is not empty at the start.
            addAnimImage(time - startTime, 0.3f);
            addAnimImage(time - startTime, 0.6f);
            isFirst = false;
            lastAddTime = time;
        }
        // This is not an else branch. Right after the first batch the gap is 0, so no third cloud
        // is added then.
        if (Math.abs(time - lastAddTime) > duration) {
            addAnimImage(time - startTime, 0f);
            lastAddTime = time;
        }
    }

    /** A cloud that begins `done` (0..1) of the way across. */
    private void addAnimImage(long time, float done) {
        Bitmap bmp = bmps[random.nextInt(bmps.length)];
        // Requires 2 px of height so that the half-height random bound below is at least 1.
        if (bmp == null || canvasHeight < 2) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        long life = duration * 4;
        // For example, duration 2000 and done 0.3 give life 8000 and skip 2400, so the cloud lives
        // 5600 ms.
        long skip = (long) (life * done);
        animImage.setStartTime(time);
        animImage.setEndTime(time + life - skip);
        // Width is 300 to 499 relative units.
        int w = getIValueFromRelative(300 + random.nextInt(200));
        animImage.setShowWidth(w);
        // Subtracting half the image height centres the cloud on a random y in the upper half.
        animImage.setY(random.nextInt((int) canvasHeight / 2) - w / animImage.getWhScale() / 2);
        boolean toRight = random.nextBoolean();
        // The cloud starts fully off one side and ends fully off the other.
        float from = toRight ? -w : canvasWidth;
        float to = toRight ? canvasWidth : -w;

        List<ValueAnimator> animators = new ArrayList<>();
        // Starts the given fraction along the path. For example, going from -400 to 1000 with done
        // 0.3 starts at -400 + 1400 × 0.3 = 20.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "x", from + (to - from) * done, to);
        setAnim(anim, life - skip);
        animators.add(anim);
        // The five values are spaced evenly, so alpha rises over the first quarter, holds at 200
        // and falls over the last quarter.
        anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 200, 200, 200, 0);
        setAnim(anim, life - skip);
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        // Each animator plays once over the cloud's remaining life.
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance of this class has the same hash.
        return "white_cloud".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(WhiteCloudFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }
}
