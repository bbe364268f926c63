/*
 * Spawns horizontally scrolling images on touch. Each AnimImage takes one bitmap chosen at random
 * from a shared static set and is placed in the next of six vertical bands. It then slides from
 * the right edge to past the left edge while its width shrinks a little. The bitmaps are loaded
 * when addCreateObjectRecord returns true and recycled when delCreateObjectRecord returns true.
 * onTouch limits spawning to one image per duration/20 of elapsed time.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class BarrageFramePart extends AbsTouchAnimPart {
    private final static String[] paths = new String[]{"frame/barrage/01.png",
            "frame/barrage/02.png",
            "frame/barrage/03.png",
            "frame/barrage/04.png",
            "frame/barrage/05.png",
            "frame/barrage/06.png",
            "frame/barrage/07.png",
            "frame/barrage/08.png",
            "frame/barrage/09.png",
            "frame/barrage/10.png",
            "frame/barrage/11.png"};

    /**
     * Shared by all instances, with each slot matching the path at the same index.
     */
    private final static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    /**
     * Steps 0 through 5 to pick the next vertical band, so consecutive images alternate between
     * the upper and lower halves of the canvas.
     */
    private int flag = 0;
    private boolean isFirst = true;

    public BarrageFramePart(Context c, long s) {
        super(c, s);
        if (addCreateObjectRecord(BarrageFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(c.getResources(), paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long t) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        list.add(bmps[index]);
        animImage.setImages(list);

        // The start is shifted 0 to 149 ms after t.
        long startTime = t + random.nextInt(150);
        // The end adds 200 minus a random 0 to 99, so the lifetime runs 101 to 200 ms longer than
        // duration. For example, a duration of 3000 gives a lifetime of 3101 to 3200 ms.
        long endTime = startTime + duration - (-200 + random.nextInt(100));

        long animTime = endTime - startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        // Clamping to 20 keeps cH / 6 at 3 or more, so random.nextInt always gets a positive
        // bound.
        int cH = (int) canvasHeight;
        if (cH < 20) cH = 20;

        // Width in 1080-based relative units for each asset index. Indices 1, 4, 5 and 6 keep the
        // default of 285.
        float w = 285;
        if (index == 0) w = 233;
        if (index == 2) w = 348;
        if (index == 3) w = 320;
        if (index == 7) w = 411;
        if (index == 8) w = 76;
        if (index == 9) w = 95;
        if (index == 10) w = 82;
        int cw = getIValueFromRelative(w);

        // The height comes from the image's width-to-height scale and is only used to keep the
        // last band's image above the bottom edge.
        int h = Math.round(cw / animImage.getWhScale());

        // With cH = 1200, the bands in turn start at 0–199, 600–799, 200–399, 800–999, 400–599,
        // and finally 1000–1199 minus h.
        if (flag == 0) {
            animImage.setY(random.nextInt(cH / 6));
            flag = 1;
        } else if (flag == 1) {
            animImage.setY(cH / 2 + random.nextInt(cH / 6));
            flag = 2;
        } else if (flag == 2) {
            animImage.setY(cH / 6 + random.nextInt(cH / 6));
            flag = 3;
        } else if (flag == 3) {
            animImage.setY(cH * 2 / 3 + random.nextInt(cH / 6));
            flag = 4;
        } else if (flag == 4) {
            animImage.setY(cH / 3 + random.nextInt(cH / 6));
            flag = 5;
        } else if (flag == 5) {
            animImage.setY(cH * 5 / 6 + random.nextInt(cH / 6) - h);
            flag = 0;
        }
        animImage.setShowWidth(cw);

        List<ValueAnimator> animators = new ArrayList<>();
        // The width shrinks by 20 relative units over the image's whole lifetime, in step with the
        // horizontal motion.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(animImage, "showWidth",
                new float[]{cw, cw - getIValueFromRelative(20)});
        setAnim(animator2, animTime);
        animators.add(animator2);

        // Runs from the right edge to at least 300 units, or the image width if larger, past the
        // left edge, so the image fully leaves the canvas.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "x", new float[]{canvasWidth, -Math.max(cw, getIValueFromRelative(300))});
        setAnim(animator, animTime);
        animators.add(animator);

        animImage.setAlpha(255);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long sTime) {
        animator.setDuration(sTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed value, so all instances hash alike.
        return -333150752;
    }

    @Override
    public void onRelease() {

        // Bitmaps are recycled and cleared only when delCreateObjectRecord returns true; otherwise
        // the other instances keep using them.
        if (delCreateObjectRecord(BarrageFramePart.class)) {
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
    public void onTouch(float x, float y, long t) {
        // The first touch spawns an image at once and starts the throttle clock.
        if (isFirst) {
            addAnimImage(0, 0, t - startTime);
            isFirst = false;
            lastAddTime = t;
        }
        // After that, an image is added once more than duration/20 has passed since the last one.
        // For example, a duration of 4000 gives one image per more than 200 ms. The absolute value
        // also covers t moving backwards.
        if (Math.abs(t - lastAddTime) > duration / 20) {
            addAnimImage(0, 0, t - startTime);
            lastAddTime = t;
        }
    }
}
