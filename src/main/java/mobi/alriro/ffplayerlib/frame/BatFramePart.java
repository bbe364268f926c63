/*
 * Spawns bat images that rise from the bottom of the canvas on touch. Each AnimImage holds both
 * bat bitmaps as frames and swaps between them through a repeating bmpIndex animation. At the same
 * time it moves up past the top edge and shrinks slightly. The horizontal start cycles through the
 * four quarters of the canvas width. The shared static bitmaps are loaded and recycled according
 * to the results of addCreateObjectRecord and delCreateObjectRecord, and onTouch throttles
 * spawning to one image per duration/20.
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

public class BatFramePart extends AbsTouchAnimPart {
    private final static String[] paths = new String[]{"frame/bat/bat_01.png", "frame/bat/bat_02.png"};
    private final static Bitmap[] bmps = new Bitmap[paths.length];
    private long lastAddTime;
    /**
     * Steps 0 through 3, so the quarters are used in the order first, third, second, fourth.
     */
    private int flag = 0;
    private boolean isFirst = true;

    public BatFramePart(Context c, long s) {
        super(c, s);
        if (addCreateObjectRecord(BatFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(c.getResources(), paths[i]);
            }
        }
    }

    private void addAnimImage(float x, float y, long t) {
        if (bmps == null) return;

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        for (int i = 0; i < bmps.length; i++) {
            list.add(bmps[i]);
        }
        animImage.setImages(list);

        // The start is shifted 0 to 199 ms, and the lifetime equals duration exactly.
        long startTime = t + random.nextInt(200);
        long endTime = startTime + duration;
        long animTime = endTime - startTime;

        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);

        int cw = (int) canvasWidth;
        // The width is 150 relative units plus a random amount below 20 relative units, so bw must
        // be above zero for nextInt.
        int bw = getIValueFromRelative(20);
        int w = getIValueFromRelative(128 + 22) + random.nextInt(bw);

        if (flag == 0) {
            // Each image is centred on a random point within its quarter. For example, with cw =
            // 1080 the point lies in 0–269, and w / 2 is then subtracted.
            animImage.setX(random.nextInt(cw / 4) - w / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(cw / 2 + random.nextInt(cw / 4) - w / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(cw / 4 + random.nextInt(cw / 4) - w / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(cw * 3 / 4 + random.nextInt(cw / 4) - w / 2);
            flag = 0;
        }
        animImage.setShowWidth(w);

        List<ValueAnimator> animators = new ArrayList<>();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(animImage, "showWidth",
                new float[]{w, w - getIValueFromRelative(20)});
        setAnim(animator2, animTime);
        animators.add(animator2);

        // Rises from the bottom edge to 300 relative units above the top, whatever the image
        // height.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", new float[]{canvasHeight, -getIValueFromRelative(300)});
        setAnim(animator, animTime);
        animators.add(animator);

        // Counts bmpIndex up from 0 toward 2 every 400 ms and restarts, repeating for the image's
        // whole lifetime, which swaps the two frames.
        ObjectAnimator animator3 = ObjectAnimator.ofInt(animImage, "bmpIndex", new int[]{0, 2});
        animator3.setDuration(400);
        animator3.setInterpolator(new LinearInterpolator());
        animator3.setRepeatCount(ObjectAnimator.INFINITE);
        animator3.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(animator3);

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
        return 97301;
    }

    @Override
    public void onRelease() {

        // Shared bitmaps are freed only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(BatFramePart.class)) {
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
        if (isFirst) {
            addAnimImage(0, 0, t - startTime);
            isFirst = false;
            lastAddTime = t;
        }
        // Spawns at most once per duration/20 of elapsed time. The absolute value also covers t
        // moving backwards.
        if (Math.abs(t - lastAddTime) > duration / 20) {
            addAnimImage(0, 0, t - startTime);
            lastAddTime = t;
        }
    }
}
