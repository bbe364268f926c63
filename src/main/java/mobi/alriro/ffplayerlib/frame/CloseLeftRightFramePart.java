/*
 * Closes the picture with two black half-width panels that slide in from the left and right edges
 * until they meet at the center. The first onTouch call builds both panels as AnimImages in the
 * inherited animImages list, using the inherited canvas size, duration and start time; later calls
 * add nothing. One bitmap is created and stored in both slots of a static array shared across
 * instances. onRelease recycles it only when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CloseLeftRightFramePart extends AbsTouchAnimPart {

    /**
     * Static, so a newer instance's onTouch replaces the bitmap an older instance stored here.
     */
    private static Bitmap[] bmps = new Bitmap[2];

    public CloseLeftRightFramePart(Context context, long startTime) {
        super(context, startTime);
    }

    private void setAnim(ValueAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }


    @Override
    public int hashCode() {
        return -1528678365;
    }

    @Override
    public void onRelease() {
        if (!delCreateObjectRecord(CloseLeftRightFramePart.class)) {
            return;
        }
        // Both slots hold the same bitmap, so the isRecycled check keeps the second pass from
        // recycling it again.
        for (Bitmap bmp : bmps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }
    }

    @Override
    public void onTouch(float x, float y, long lastAddTime) {
        // isFirst makes repeated touches add no more panels. The stored lastAddTime records when
        // the panels were added.
        if (isFirst) {
            // The start time is passed as an offset from this part's startTime: a touch at 5000 on
            // a part that starts at 3000 begins the panels at 2000.
            addLeftAnimImage(lastAddTime - startTime);
            isFirst = false;
            this.lastAddTime = lastAddTime;
        }

    }

    private void addLeftAnimImage(long startTime) {
        // Half the canvas wide and the full canvas high, filled opaque black.
        Bitmap bmp = Bitmap.createBitmap((int) (canvasWidth / 2), (int) (canvasHeight),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.parseColor("#000000"));
        bmps[0] = bmp;
        bmps[1] = bmp;
        for (int i = 0; i < bmps.length; i++) {
            List<Bitmap> images = new ArrayList<>();
            images.add(bmps[i]);
            AnimImage animImage = new AnimImage(context);
            animImage.setImages(images);
            animImage.setBmpIndex(0);
            animImage.setStartTime(startTime);
            // The Long.MAX_VALUE end time keeps both panels on screen once they have closed.
            animImage.setEndTime(Long.MAX_VALUE);
            animImage.setAlpha(255);
            animImage.setShowWidth(canvasWidth / 2f);
            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator animator;
            if (i == 0) {
                animImage.setX(-(int) canvasWidth / 2);
                animImage.setY(0);
                // The cast binds to canvasWidth before the division, so the values are integers: a
                // width of 1080 slides the left panel from -540 to 0.
                animator = ObjectAnimator.ofFloat(animImage, "x", -(int) canvasWidth / 2, 0);
                setAnim(animator, duration);
                animators.add(animator);
                animImage.setAnimators(animators);
            } else if (i == 1) {
                animImage.setX(canvasWidth);
                animImage.setY(0);
                // The right panel slides from the right edge to the middle, for example from 1080
                // to 540, and ends flush with the left panel.
                animator = ObjectAnimator.ofFloat(animImage, "x", (int) canvasWidth, (int) (canvasWidth / 2f));
                setAnim(animator, duration);
                animators.add(animator);
                animImage.setAnimators(animators);

            }
            animImages.add(animImage);
        }
    }

}
