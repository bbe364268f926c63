/*
 * Spawns beating images around the border on top of AbsTouchAnimPart. Each onTouch call that
 * passes the time check adds sixteen AnimImage objects, four for each edge. Each image is centred
 * on a random point of its edge and tilted. It is animated by two looping scale animators kept in
 * step by setBeat, plus one alpha animator that spans the duration. The four bitmaps are static.
 * They load only when addCreateObjectRecord returns true and are recycled only when
 * delCreateObjectRecord returns true.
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

/**
 * Mother's Day frame: hearts and flowers appear along the four edges, beating (growing and
 * shrinking) while they fade in and out, so the picture gets a living border. Sixteen start
 * every half duration.
 */
public class MOMLoveFramePart extends AbsTouchAnimPart {

    private static String[] paths = {"frame/mom_love/01.webp", "frame/mom_love/02.webp",
            "frame/mom_love/03.webp", "frame/mom_love/04.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public MOMLoveFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(MOMLoveFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if (isFirst || Math.abs(time - lastAddTime) > duration / 2) {
            for (int i = 0; i < 16; i++) {
                // i % 4 cycles through the edges, so each edge gets four images per batch.
                addAnimImage(i % 4, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
    }

    /** One image on edge 0 top, 1 right, 2 bottom or 3 left, centred on the edge line. */
    private void addAnimImage(int edge, long time) {
        Bitmap bmp = bmps[random.nextInt(bmps.length)];
        // Both sizes are used as random bounds below, so a canvas without size returns early.
        if (bmp == null || canvasWidth < 1 || canvasHeight < 1) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmp);
        animImage.setImages(images);
        // The start delay is under half the duration.
        long start = time + random.nextInt((int) duration / 2);
        animImage.setStartTime(start);
        animImage.setEndTime(start + duration);
        // Width is 70 to 119 relative units, and the height follows from the image's
        // width-to-height scale.
        int w = getIValueFromRelative(70 + random.nextInt(50));
        float h = w / animImage.getWhScale();
        // For example, edge 1 puts the centre at x = canvasWidth with a random y, and edge 0 puts
        // it at y = 0 with a random x.
        float cx = edge == 1 ? canvasWidth : edge == 3 ? 0 : random.nextInt((int) canvasWidth);
        float cy = edge == 0 ? 0 : edge == 2 ? canvasHeight : random.nextInt((int) canvasHeight);
        // Subtracting half the size centres the image on that edge point, so about half of it lies
        // outside the canvas.
        animImage.setX(cx - w / 2f);
        animImage.setY(cy - h / 2f);
        animImage.setShowWidth(w);
        // The tilt is -20 to 19 degrees.
        animImage.setRotate(random.nextInt(40) - 20);
        animImage.setAlpha(0);

        List<ValueAnimator> animators = new ArrayList<>();
        // The beat scales about the centre, so the image stays on its edge.
        ObjectAnimator anim = ObjectAnimator.ofFloat(animImage, "xScale", 0.8f, 1.2f);
        setBeat(anim);
        animators.add(anim);
        anim = ObjectAnimator.ofFloat(animImage, "yScale", 0.8f, 1.2f);
        setBeat(anim);
        animators.add(anim);
        // ObjectAnimator spaces the four values evenly. So alpha rises over the first third, stays
        // at 255 through the second and falls over the last.
        anim = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 0);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        animators.add(anim);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setBeat(ObjectAnimator anim) {
        // Each beat leg is an eighth of the duration. For example, 4000 gives 500 ms growing and
        // 500 ms shrinking, repeating for as long as the image lives.
        anim.setDuration(duration / 8);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public int hashCode() {
        // Every instance of this class has the same hash.
        return "mom_love".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(MOMLoveFramePart.class)) {
            for (int i = 0; i < bmps.length; i++) {
                if (bmps[i] != null && !bmps[i].isRecycled()) {
                    bmps[i].recycle();
                }
                bmps[i] = null;
            }
        }
    }
}
