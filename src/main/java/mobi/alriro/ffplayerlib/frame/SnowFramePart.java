/*
 * Snowfall effect on AbsTouchAnimPart. Each onTouch timestamp may spawn a batch of ten flakes.
 * Each flake is an AnimImage with a random bitmap and size and a column that changes in turn, and
 * it falls, shrinks and turns over duration. Every new flake is added to animImages. The six
 * bitmaps are static and shared: they are loaded only when addCreateObjectRecord returns true and
 * recycled only when delCreateObjectRecord returns true, so each constructed instance needs one
 * onRelease.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 雪花的效果
 *
 */

public class SnowFramePart extends AbsTouchAnimPart {

    /**
     * Timestamp of the last batch. A new batch is due once onTouch timestamps differ from it by
     * more than duration/8.
     */
    private long lastAddTime;

    public SnowFramePart(Context context, long duration) {
        super(context, duration);
        // Loading is gated by the creation record, so the shared array is filled only when the
        // record allows it.
        if (addCreateObjectRecord(SnowFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    /**
     * Indexes match paths and the width table in addAnimImage.
     */
    private static Bitmap[] bmps = new Bitmap[6];
    private static String[] paths = new String[]{"frame/snow/snow_01.png",
            "frame/snow/snow_02.png",
            "frame/snow/snow_03.png",
            "frame/snow/snow_04.png",
            "frame/snow/snow_05.png",
            "frame/snow/snow_06.png"};

    @Override
    public int hashCode() {
        // Every instance returns the same constant hash code.
        return 3535235;
    }

    @Override
    public void onRelease() {

        // Returns early while the record says other instances still hold the shared bitmaps.
        if (!delCreateObjectRecord(SnowFramePart.class)) {
            return;
        }

        for (Bitmap bmp : bmps) {

            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        // Clears the slots so the array no longer refers to recycled bitmaps.
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    /**
     * Column for the next flake, cycling 0→1→2→3→0: first quarter, third quarter, second quarter,
     * fourth quarter.
     */
    private int flag = 0;

    @Override
    public void onTouch(float x, float y, long addTime) {
        // On the first call, ten flakes spawn at once and interval timing starts from this
        // timestamp.
        if (isFirst) {
            for (int i = 0; i < 10; i++) {
                // Start times are relative to the part's startTime.
                addAnimImage(0, 0, addTime - startTime);
            }
            isFirst = false;
            lastAddTime = addTime;
        }
        // Example: with duration 8000 ms, a batch spawns once the gap passes 1000 ms. Because abs
        // is used, a jump backwards also triggers a batch.
        if (Math.abs(addTime - lastAddTime) > duration / 8) {
            for (int i = 0; i < 10; i++) {
                addAnimImage(0, 0, addTime - startTime);
            }
            lastAddTime = addTime;
        }
    }

    private boolean isFirst = true;

    private void addAnimImage(float x, float y, long addTime) {
        if (bmps == null) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();
        int n = random.nextInt(bmps.length);
        bmpList.add(bmps[n]);
        animImage.setImages(bmpList);
        //设置时间
        addTime += random.nextInt(200);
        long endTime = addTime + duration;
        long animDuration = endTime - addTime;
        animImage.setStartTime(addTime);
        animImage.setEndTime(endTime);

        // The floor of 20 keeps maxWidth/4 at 5 or more, so nextInt never gets a zero bound.
        int maxWidth = (int) canvasWidth;
        if(maxWidth<20){
            maxWidth = 20;
        }

        // The base width depends on the bitmap index: 70, 7, 15, 25, 30 or 10 relative units, plus
        // a random 0 to 19 units. For example, n = 1 gives 7 to 26 units.
        int w = 0;
        if (n == 0) {
            w = getIValueFromRelative(70) + random.nextInt(getIValueFromRelative(20));
        } else if (n == 1) {
            w = getIValueFromRelative(7) + random.nextInt(getIValueFromRelative(20));
        } else if (n == 2) {
            w = getIValueFromRelative(15) + random.nextInt(getIValueFromRelative(20));
        } else if (n == 3) {
            w = getIValueFromRelative(25) + random.nextInt(getIValueFromRelative(20));
        } else if (n == 4) {
            w = getIValueFromRelative(30) + random.nextInt(getIValueFromRelative(20));
        } else if (n == 5) {
            w = getIValueFromRelative(10) + random.nextInt(getIValueFromRelative(20));
        }

        if (flag == 0) {
            // Subtracting half the width centres the flake on its random column position, so
            // flakes in the first column can start partly off the left edge.
            animImage.setX(random.nextInt(maxWidth / 4) - w / 2);
            flag = 1;
        } else if (flag == 1) {
            animImage.setX(maxWidth / 2 + random.nextInt(maxWidth / 4) - w / 2);
            flag = 2;
        } else if (flag == 2) {
            animImage.setX(maxWidth / 4 + random.nextInt(maxWidth / 4) - w / 2);
            flag = 3;
        } else if (flag == 3) {
            animImage.setX(maxWidth * 3 / 4 + random.nextInt(maxWidth / 4) - w / 2);
            flag = 0;
        }

        animImage.setShowWidth(w);
        List<ValueAnimator> animList = new ArrayList<>();
        ObjectAnimator anim;
        // Shrinks by 20 relative units over the flake's life, never below 0.
        anim = ObjectAnimator.ofFloat(animImage, "showWidth", w, Math.max(0, w - getIValueFromRelative(20)));
        setAnim(anim, animDuration);
        animList.add(anim);

        // Falls linearly from 100 units above the top to 300 units below the bottom of the canvas.
        anim = ObjectAnimator.ofFloat(animImage, "y", -getIValueFromRelative(100), canvasHeight + getIValueFromRelative(300));
        setAnim(anim, animDuration);
        animList.add(anim);

        // Turns 0 to 90 degrees with deceleration. A repeat count of 1 makes the animator play the
        // turn twice.
        anim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 90);
        anim.setDuration(animDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(1);
        animList.add(anim);

        animImage.setAlpha(255);
        animImage.setAnimators(animList);
        animImages.add(animImage);
    }

    /**
     * Shared setup for the single-run linear width and fall animators.
     */
    private void setAnim(ObjectAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

}
