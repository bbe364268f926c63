/*
 * Rains small mosaic squares down the frame when touched. Each onTouch call may add a batch of
 * AnimImage sprites to the inherited animImages list. Each sprite picks one of four static
 * bitmaps, gets a width tied to that bitmap, lands in a rotating horizontal quarter, and falls
 * from above the top edge to below the bottom edge while shrinking. The bitmaps are shared by all
 * instances, loaded and recycled only when the inherited create-record calls return true.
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

/**
 * touch动态祝福边框部件
 * 马赛克
 */
public class MosaicFramePart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "frame/mosaic/mosaic_01.png",
            "frame/mosaic/mosaic_02.png",
            "frame/mosaic/mosaic_03.png",
            "frame/mosaic/mosaic_04.png",
    };
    /**
     * Static and shared by every instance. The constructor fills it and onRelease nulls its
     * entries.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Steps 0→1→2→3→0 to place successive squares in the first, third, second and fourth quarter
     * of the width.
     */
    private int flag = 0;
    private long lastAddTime;
    private boolean isFirst = true;
    public MosaicFramePart(Context context, long duration) {
        super(context, duration);
        // Loads the bitmaps only when addCreateObjectRecord for this class returns true.
        if (addCreateObjectRecord(MosaicFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    //添加一个马赛克块
    private void addAnimImage(float touchX, float touchY, long lastT) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmps2 = new ArrayList<>();
        int bmpIndex = random.nextInt(bmps.length);
        Bitmap bmp = bmps[bmpIndex];
        bmps2.add(bmp);
        animImage.setImages(bmps2);
        // The start is 0..199 ms after lastT. The end adds duration plus 101..200 ms, because the
        // subtracted term nextInt(100) − 200 is always −200..−101. Example: duration 3000 gives a
        // lifetime of 3101..3200 ms.
        long st = lastT + random.nextInt(200);
        long et = st + duration - (random.nextInt(100) - 200);
        long dur = et - st;
        animImage.setStartTime(st);
        animImage.setEndTime(et);
        int w = canvasWidth > 20 ? (int) canvasWidth : 20;
        int showWidth = 0;
        // Each bitmap has its own base width plus a random 0..relative-20 extra. nextInt needs
        // getIValueFromRelative(20) to be positive.
        if (bmpIndex == 0) {
            showWidth = getIValueFromRelative(33) + random.nextInt(getIValueFromRelative(20));
        } else if (bmpIndex == 1) {
            showWidth = getIValueFromRelative(12) + random.nextInt(getIValueFromRelative(20));
        } else if (bmpIndex == 2) {
            showWidth = getIValueFromRelative(9) + random.nextInt(getIValueFromRelative(20));
        } else if (bmpIndex == 3) {
            showWidth = getIValueFromRelative(27) + random.nextInt(getIValueFromRelative(20));
        }

        if (flag == 0) {
            animImage.setX((random.nextInt(w / 4) - showWidth / 2));
            flag = 1;
        } else if (flag == 1) {
            animImage.setX((w / 2 + random.nextInt(w / 4) - showWidth / 2));
            flag = 2;
        } else if (flag == 2) {
            animImage.setX((w / 4 + random.nextInt(w / 4) - showWidth / 2));
            flag = 3;
        } else if (flag == 3) {
            animImage.setX((w * 3 / 4 + random.nextInt(w / 4) - showWidth / 2));
            flag = 0;
        }
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> anims = new ArrayList<>();
        //缩放
        ObjectAnimator objectAnimatorSc = ObjectAnimator.ofFloat(animImage, "showWidth",showWidth, showWidth - getIValueFromRelative(20));
        setAnim(objectAnimatorSc, dur);
        anims.add(objectAnimatorSc);
        //下落
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(70), canvasHeight + getIValueFromRelative(300));
        setAnim(objectAnimatorY, dur);
        anims.add(objectAnimatorY);
        // The square is fully opaque for its whole life; no fade animator is used.
        animImage.setAlpha(255);
        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    /**
     * Gives each animator the given length, linear timing and a single run.
     */
    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant.
        return -1068356470;
    }

    /**
     * 不用时释放资源
     */
    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when delCreateObjectRecord for this class
        // returns true.
        if (delCreateObjectRecord(MosaicFramePart.class)) {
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

    /**
     * 当画面被touch时回调这个方法
     */
    @Override
    public void onTouch(float x, float y, long lastT) {
        // The touch position is ignored. The first call adds 10 squares, and setting lastAddTime
        // stops the check below from adding 10 more in the same call.
        if (isFirst) {    //第一次添一批
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, lastT - startTime);
            }
            isFirst = false;
            lastAddTime = lastT;
        }
        // Afterwards, 10 more squares are added whenever lastT is more than duration/8 away from
        // the last batch in either direction. Example: duration 4000 gives a batch at most every
        // 500 ms of change.
        if (Math.abs(lastT - lastAddTime) > duration / 8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, lastT - startTime);
            }
            lastAddTime = lastT;
        }
    }
}
