/*
 * Closes the picture with two black full-width panels that slide in from the top and bottom until
 * they meet in the middle. The first onTouch builds both panels from one bitmap. That bitmap is
 * kept both in a static two-slot array shared across instances and in the per-instance ownBmp.
 * onRelease always recycles ownBmp, and recycles the static slots only when delCreateObjectRecord
 * returns true.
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

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class CloseUpDownFramePart extends AbsTouchAnimPart {
    private static Bitmap[] bmps = new Bitmap[2];
    /**
     * The bitmap made by this instance, recycled on release whatever the record call returns.
     */
    private Bitmap ownBmp;

    public CloseUpDownFramePart(Context context, long startTime) {
        super(context, startTime);
    }

    private void setAnim(ValueAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }


    @Override
    public int hashCode() {
        return -153392981;
    }


    @Override
    public void onRelease() {
        // The static slots may hold this same bitmap; the later isRecycled check then skips it
        // rather than recycling it twice.
        if (ownBmp != null && !ownBmp.isRecycled()) {
            ownBmp.recycle();
        }
        if (!delCreateObjectRecord(CloseUpDownFramePart.class)) {
            return;
        }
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
        // Panels are built only on the first call. The offset passed in is the time since this
        // part's startTime.
        if (isFirst) {
            addUpAnimImage(lastAddTime - startTime);
            isFirst = false;
            this.lastAddTime = lastAddTime;
        }

    }

    private void addUpAnimImage(long startTime) {
        // The extra 10 dp makes each panel taller than half the canvas, so the two overlap in the
        // middle. If the padding came to 30 px on a 1920-tall canvas, each panel would be 990
        // tall: the top one would cover 0 to 990 and the bottom one 960 to 1950.
        int padding = DisplayUtil.dp2px(context, 10f);
        Bitmap bmp = Bitmap.createBitmap((int) (canvasWidth), (int) (canvasHeight / 2 + padding),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.parseColor("#000000"));
        bmps[0] = bmp;
        bmps[1] = bmp;
        ownBmp = bmp;
        for (int i = 0; i < bmps.length; i++) {
            List<Bitmap> images = new ArrayList<>();
            images.add(bmps[i]);
            AnimImage animImage = new AnimImage(context);
            animImage.setImages(images);
            animImage.setBmpIndex(0);
            animImage.setStartTime(startTime);
            animImage.setEndTime(Long.MAX_VALUE);
            animImage.setAlpha(255);
            animImage.setShowWidth(canvasWidth);
            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator animator;
            if (i == 0) {
                // Placed a full canvas height above the top before it animates, although the
                // animator itself starts from minus half the height.
                animImage.setY(-canvasHeight);
                animImage.setX(0);
                // On a 1920-tall canvas the top panel slides from -960 to 0.
                animator = ObjectAnimator.ofFloat(animImage, "y", -(int) (canvasHeight / 2), 0);
                setAnim(animator, duration);
                animators.add(animator);
                animImage.setAnimators(animators);
            } else if (i == 1) {
                animImage.setX(0);
                animImage.setY(canvasHeight);
                // The bottom panel slides from the bottom edge to the middle, for example from
                // 1920 to 960.
                animator = ObjectAnimator.ofFloat(animImage, "y", (int) canvasHeight, (int) (canvasHeight / 2f));
                setAnim(animator, duration);
                animators.add(animator);
                animImage.setAnimators(animators);

            }
            animImages.add(animImage);
        }
    }


}
