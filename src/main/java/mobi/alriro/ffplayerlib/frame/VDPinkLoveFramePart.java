/*
 * Builds a pink love frame effect: while the user is touching, heart images rise from the lower
 * part of the canvas and fade in and out. There are two kinds. addAnimImage makes small, low
 * hearts, and addAnimImage2 makes large hearts that start higher up. onTouch emits a burst on the
 * first touch and then each kind at its own interval. Both kinds share flag, which rotates the
 * horizontal position through the four quarters of the width. drawLoveBitmap fills the spare
 * bitmap slots that onRelease recycles.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import imagelib.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class VDPinkLoveFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{"frame/vd_pink_love/01.webp", "frame/vd_pink_love/02.webp"};
    /**
     * Four slots for two asset paths. Slots 2 and 3 are filled only by drawLoveBitmap.
     */
    private static Bitmap[] bmps = new Bitmap[4];
    private boolean isFirst = true;
    private long lastAddTime;
    private long lastAddTime2;
    /**
     * Quarter selector shared by both add methods, cycling 0→1→2→3→0.
     */
    private int flag;

    public VDPinkLoveFramePart(Context context, long duration) {
        super(context, duration);

        // The shared static bitmaps are decoded only when addCreateObjectRecord returns true.
        if (addCreateObjectRecord(VDPinkLoveFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    private void addAnimImage(long currentTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        // Only slot 0 or 1 is picked.
        int index = random.nextInt(2);
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        list.add(bmps[index]);
        animImage.setImages(list);
        // Delays the start by a random 0 to duration/2 ms; the cast applies to duration before the
        // halving.
        currentTime = currentTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(currentTime);
        animImage.setEndTime(currentTime + duration);
        int widthRel = getIValueFromRelative(1080);
        int width = getIValueFromRelative(random.nextInt(100) + 60);
        // Cycles the centre through the quarter bands [0,¼), [½,¾), [¼,½), [¾,1) and subtracts
        // half the width to centre the image. Example: width 1080, flag 1 and image width 100 give
        // x from 490 to 759.
        if (flag == 0) {
            animImage.setX(random.nextInt(widthRel / 4) - width / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(widthRel / 2 + random.nextInt(widthRel / 4) - width / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(widthRel / 4 + random.nextInt(widthRel / 4) - width / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(widthRel * 3 / 4 + random.nextInt(widthRel / 4) - width / 2);
            flag = 0;
        }
        // Small hearts start 760 to 959 relative units down.
        animImage.setY(getIValueFromRelative(760) + getIValueFromRelative(random.nextInt(200)));
        animImage.setShowWidth(width);

        // Tilts the heart by −60 to 59 degrees.
        animImage.setRotate(random.nextInt(120) - 60);
        List<ValueAnimator> list2 = new ArrayList<>();

        // Rises to −width, just above the top edge, over slightly less than duration.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -width);
        setAnim(translationY, duration - random.nextInt(200));
        list2.add(translationY);

        int delt = random.nextInt(50);
        // The five keyframes split duration into quarters: fade in over the first quarter, hold a
        // peak of 200 to 249 for half, and fade out over the last quarter.
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, 200 + delt, 200 + delt, 200 + delt, 0);
        alpha.setDuration(duration);
        alpha.setInterpolator(new LinearInterpolator());
        list2.add(alpha);

        // Starts invisible, so nothing shows before the alpha animator runs.
        animImage.setAlpha(0);
        animImage.setAnimators(list2);
        animImages.add(animImage);
    }

    private void addAnimImage2(long currentTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> list = new ArrayList<>();
        int index = random.nextInt(2);
        if (bmps[index] == null || bmps[index].isRecycled()) {
            return;
        }
        list.add(bmps[index]);
        animImage.setImages(list);
        currentTime = currentTime + random.nextInt((int) duration / 2);
        animImage.setStartTime(currentTime);
        animImage.setEndTime(currentTime + duration);
        int widthRel = getIValueFromRelative(1080);
        // Large hearts are 200 to 459 relative units wide and start 500 to 599 units down.
        int width = getIValueFromRelative(random.nextInt(260) + 200);
        if (flag == 0) {
            animImage.setX(random.nextInt(widthRel / 4) - width / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(widthRel / 2 + random.nextInt(widthRel / 4) - width / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(widthRel / 4 + random.nextInt(widthRel / 4) - width / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(widthRel * 3 / 4 + random.nextInt(widthRel / 4) - width / 2);
            flag = 0;
        }
        animImage.setY(getIValueFromRelative(500) + getIValueFromRelative(random.nextInt(100)));
        animImage.setShowWidth(width);
        animImage.setRotate(random.nextInt(100) - 50);

        List<ValueAnimator> list2 = new ArrayList<>();

        // Ends 100 to 199 relative units above the top edge, over the full duration.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), -getIValueFromRelative(random.nextInt(100) + 100));
        setAnim(translationY, duration);
        list2.add(translationY);

        // Peak alpha is random between 10 and 249, so some large hearts stay faint.
        int delt = random.nextInt(240) + 10;
        ObjectAnimator alpha = ObjectAnimator.ofInt(animImage, "alpha", 0, delt, delt, delt, 0);
        alpha.setDuration(duration);
        alpha.setInterpolator(new LinearInterpolator());
        list2.add(alpha);

        animImage.setAlpha(0);
        animImage.setAnimators(list2);
        animImages.add(animImage);
    }

    //设置动画标准属性
    private void setAnim(ObjectAnimator animator, long durTime) {
        animator.setDuration(durTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    //更改图片
    public void drawLoveBitmap() {
        // Stores transformed copies of both loaded bitmaps in slots 2 and 3, which onRelease
        // recycles along with the rest.
        bmps[2] = BitmapUtil.transformBitmap(bmps[0], 25, false);
        bmps[3] = BitmapUtil.transformBitmap(bmps[1], 25, false);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash.
        return -887095094;
    }

    @Override
    public void onRelease() {
        // Recycles and clears all four slots only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(VDPinkLoveFramePart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled())
                    bmp.recycle();
            }
            for (int i = 0; i < bmps.length; i++)
                bmps[i] = null;
        }
    }

    @Override
    public void onTouch(float pointX, float pointY, long currentTime) {
        // The first touch emits one large and two small hearts.
        if (isFirst) {
            addAnimImage2(currentTime - startTime);
            addAnimImage(currentTime - startTime);
            addAnimImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
            lastAddTime2 = currentTime;
        }
        // After that, a large heart is added more than 600 ms apart and a small one more than 300
        // ms apart. Math.abs counts a backward jump in time too.
        if (Math.abs(currentTime - lastAddTime2) > 600) {
            addAnimImage2(currentTime - startTime);
            lastAddTime2 = currentTime;
        }

        if (Math.abs(currentTime - lastAddTime) > 300) {
            addAnimImage(currentTime - startTime);
            lastAddTime = currentTime;
        }
    }
}
