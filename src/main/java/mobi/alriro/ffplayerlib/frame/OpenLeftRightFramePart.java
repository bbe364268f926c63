/*
 * Splits the frame into two black halves that slide apart from the centre. On the first touch, one
 * black bitmap half the canvas wide and full height is created and used for two AnimImage panels.
 * The left panel moves from x 0 to -canvasWidth/2 and the right one from canvasWidth/2 to
 * canvasWidth, both linearly over the duration. Later touches add nothing. onRelease recycles the
 * shared bitmap when delCreateObjectRecord returns true.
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

/**
 * 左右开屏
 */
public class OpenLeftRightFramePart extends AbsTouchAnimPart {
    /**
     * Static; both slots end up holding the same bitmap, created on the first touch.
     */
    private static Bitmap bmps[] = new Bitmap[2];


    public OpenLeftRightFramePart(Context context, long duration) {
        super(context, duration);
    }

    private void addLeftAnimImage(long time){
        // Sized from canvasWidth and canvasHeight at the moment of the first touch, so the canvas
        // size must already be set.
        Bitmap bitmap = Bitmap.createBitmap((int) canvasWidth/2, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#000000"));
        // Both panels reuse one bitmap. The recycle loop in onRelease meets it twice, and its
        // isRecycled check skips the second pass.
        bmps[0] = bitmap;
        bmps[1] = bitmap;
        for (int i=0;i<bmps.length;i++){
            List<Bitmap> images = new ArrayList<>();
            images.add(bmps[i]);
            AnimImage animImage = new AnimImage(context);
            animImage.setImages(images);
            animImage.setBmpIndex(0);
            animImage.setStartTime(time);
            // Never ends, so both panels stay parked off-canvas after the slide finishes.
            animImage.setEndTime(Long.MAX_VALUE);
            animImage.setAlpha(255);
            animImage.setShowWidth(canvasWidth/2f);
            List<ValueAnimator> animators = new ArrayList<>();
            ObjectAnimator oa;
            if (i == 0){
                animImage.setX(0);
                animImage.setY(0);
                // Example with canvasWidth 1080: the left panel goes from 0 to -540 and the right
                // one from 540 to 1080, each exactly leaving the frame.
                oa = ObjectAnimator.ofFloat(animImage, "x", 0, - (int) (canvasWidth) /2);
                setAnim(oa, duration);
                animators.add(oa);
                animImage.setAnimators(animators);
            }else if (i ==1){
                animImage.setX((int) (canvasWidth/2f));
                animImage.setY(0);
                oa = ObjectAnimator.ofFloat(animImage, "x", (int) (canvasWidth/2f), (int) (canvasWidth));
                setAnim(oa, duration);
                animators.add(oa);
                animImage.setAnimators(animators);
            }
            animImages.add(animImage);
        }
    }

    private void setAnim(ValueAnimator oa, long duration){
        oa.setDuration(duration);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -1719819211;
    }

    @Override
    public void onTouch(float x, float y, long currentTime) {
        // Only the first touch builds the panels; every later call leaves the list unchanged.
        if (isFirst) {
            addLeftAnimImage(currentTime - startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(OpenLeftRightFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            for (int i=0;i<bmps.length;i++){
                bmps[i]= null;
            }
        }
    }
}
