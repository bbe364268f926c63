/*
 * Sends pairs of turkey images across the frame on touch. One near the left edge moves down from
 * above the top to 1080 relative units, and one near the right edge moves the opposite way. Each
 * image has a single linear y animator lasting its whole lifetime. The two bitmaps are static and
 * shared, and a flag toggled in onTouch picks which one both images of a batch use. Loading
 * depends on addCreateObjectRecord returning true, and recycling on delCreateObjectRecord
 * returning true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class TksTurkeyFramePart extends AbsTouchAnimPart {
    private long lastAddTime;
    private static String[] paths = {
            "frame/tks_turkey/01.webp",
            "frame/tks_turkey/02.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private Paint paint;

    /**
     * false selects bmps[1] and true selects bmps[0]. The first batch uses bmps[1], and the flag
     * flips before each later batch.
     */
    private boolean flag = false;

    public TksTurkeyFramePart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(TksTurkeyFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
        paint = new Paint();
    }

    /**
     * With left true the image sits at the right column and moves upward; with left false it sits
     * at the left column and moves downward.
     */
    private void addAnimImage(long time, boolean left) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

        images.add(flag ? bmps[0] : bmps[1]);
        animImage.setImages(images);

        animImage.setStartTime(time);
        animImage.setEndTime(time + duration);

        int delta = (int) duration;

        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

        ValueAnimator animator;

        // Uses the bitmap width enlarged by 1.2 and then scaled. Example: 200 pixels becomes 240
        // before getIValueFromRelative.
        int imgWidth = images.get(0).getWidth();
        //增大调整
        imgWidth = Math.round(imgWidth * 1.2f);
        imgWidth = getIValueFromRelative(imgWidth);
        float scrollLeft;
        float scrollTop;
        float targetTop;
        if (left) {
            // Right column: 1040 of 1080 width units minus the image width. With canvasWidth 720
            // this is about 693.3 - imgWidth.
            scrollLeft = getFWidthFromRelative(1080 - 40) - imgWidth;
            scrollTop = getFValueFromRelative(1080);
            // Ends at -imgWidth, just fully above the top edge.
            targetTop = -imgWidth;
        } else {
            scrollLeft = getFWidthFromRelative(40);
            scrollTop = -imgWidth;
            targetTop = getFValueFromRelative(1080);
        }
        // A linear move over the full duration, so speed is constant.
        animator = ObjectAnimator.ofFloat(animImage, "y", scrollTop, targetTop);
        setAnim(animator, delta);
        anims.add(animator);

        animImage.setShowWidth(imgWidth);
        animImage.setX(scrollLeft);
        animImage.setY(scrollTop);
        animImage.setAlpha(0xff);
        animImage.setAnimators(anims);
        animImages.add(animImage);
    }

    private void setAnim(ValueAnimator anim, long duration) {
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }


    /**
     * These helpers scale a value in 1080-based units by the canvas height or width, for example
     * 540 maps to half the dimension. Only getIWidthFromRelative rounds its result to an int.
     */
    public float getFHeightFromRelative(final float pixRelative) {
        return canvasHeight * (pixRelative / 1080f);
    }

    public float getFWidthFromRelative(final float pixRelative) {
        return canvasWidth * (pixRelative / 1080f);
    }

    public float getIHeightFromRelative(final float pixRelative) {
        return canvasHeight * (pixRelative / 1080f);
    }

    public int getIWidthFromRelative(final float pixRelative) {
        return Math.round(canvasWidth * (pixRelative / 1080f));
    }

    @Override
    public int hashCode() {
        return 2084097942;
    }

    @Override
    public void onRelease() {
        // The shared bitmaps are recycled and nulled only when delCreateObjectRecord returns true.
        if (delCreateObjectRecord(TksTurkeyFramePart.class)) {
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

    private boolean isFirst = true;

    @Override
    public void onTouch(float x, float y, long deltaTime) {
        //在头添加一组
        if (isFirst) {
            addAnimImage(deltaTime - startTime, false);
            addAnimImage(deltaTime - startTime, true);
            isFirst = false;
            lastAddTime = deltaTime;
        }
        // Example: with a duration of 5000, touches more than 1000 apart flip flag and queue
        // another pair, so the two images take turns across batches.
        if (Math.abs(deltaTime - lastAddTime) > duration / 5) {
            lastAddTime = deltaTime;
            flag = !flag;
            addAnimImage(deltaTime - startTime, false);
            addAnimImage(deltaTime - startTime, true);
        }
    }
}
