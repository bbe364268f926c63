/*
 * Plays an opening effect on the first touch. One black bitmap, half the canvas tall, is shown as
 * two images: one over the top half and one over the bottom half. Over the part's duration,
 * linearly and once, the top image slides up out of view and the bottom image slides down out of
 * view. The bitmap lives in a static array shared by all instances. onRelease recycles it only
 * when delCreateObjectRecord returns true.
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

public class OpenUpDownFramePart extends AbsTouchAnimPart {

    /**
     * Both slots hold the same bitmap, and each call to addUpAnimImage replaces them with a new
     * one.
     */
    private static Bitmap[] bmps = new Bitmap[2];

    public OpenUpDownFramePart(Context context, long duration) {
        super(context, duration);
    }

    private void addUpAnimImage(long beginTime){

        // The cast applies before the division, so the height is integer-halved: a 1081-high
        // canvas gives 540 rows.
        Bitmap bitmap1 = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight/2,Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap1);
        canvas1.drawColor(Color.parseColor("#000000"));


        bmps[0] = bitmap1;
        bmps[1] = bitmap1;

        for(int i = 0;i < bmps.length;i++){
            List<Bitmap> bitmapList = new ArrayList<>();
            bitmapList.add(bmps[i]);

                AnimImage animImage = new AnimImage(context);
                animImage.setImages(bitmapList);
                animImage.setBmpIndex(0);
                animImage.setStartTime(beginTime);
                animImage.setEndTime(Long.MAX_VALUE);

                animImage.setAlpha(0xff);
                animImage.setShowWidth(canvasWidth);

                List<ValueAnimator> avList = new ArrayList<>();
                if(i==0){
                    animImage.setX(0);
                    animImage.setY(0f);
                    // The minus applies to the int height before the division, so on a 1920-high
                    // canvas y runs from 0 to -960, lifting the top half fully above the canvas.
                    ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", 0f,-(int)canvasHeight/2);
                    setAnim(yAnim, duration);
                    avList.add(yAnim);
                    animImage.setAnimators(avList);

                }else if(i==1){
                    animImage.setX(0);
                    animImage.setY((int)(canvasHeight/2f));
                    // On a 1920-high canvas this runs from 960 to 1920, so the lower half's top
                    // edge ends at the bottom edge.
                    ObjectAnimator yAnim = ObjectAnimator.ofFloat(animImage, "y", (int)(canvasHeight/2f),(int)canvasHeight);
                    setAnim(yAnim, duration);
                    avList.add(yAnim);
                    animImage.setAnimators(avList);
                }
                animImages.add(animImage);

        }
    }

    private void setAnim(ValueAnimator av,long time){
        av.setDuration(time);
        av.setInterpolator(new LinearInterpolator());
        av.setRepeatCount(0);

    }

    @Override
    public int hashCode() {
        return 1419494873;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(OpenUpDownFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                // Both slots share one bitmap, so the isRecycled check skips it on the second pass
                // instead of recycling it twice.
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }


    }

    @Override
    public void onTouch(float x, float y,long touchTime) {
        // Only the first touch builds the images, and touchTime minus startTime makes their start
        // relative to the part.
        if(isFirst) {
            addUpAnimImage(touchTime - startTime);
            isFirst = false;
            lastAddTime = touchTime;
        }
        }
}
