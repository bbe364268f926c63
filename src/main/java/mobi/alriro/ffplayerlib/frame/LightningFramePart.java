/*
 * Produces a touch-driven lightning effect: it darkens the canvas, then draws bolt sprites and
 * full-canvas flash layers that pulse briefly through alpha. The three bolt bitmaps are static and
 * loaded under the inherited record check. The constructor also adds one flash layer spanning the
 * whole duration at alpha 150. The first touch, and any later touch more than duration/10 ms after
 * the last batch, adds two bolts and two flash layers. Each of these starts at a random delay
 * within half the duration and pulses for 100 ms.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.CanvasAnimlmage;

public class LightningFramePart extends AbsTouchAnimPart {

    /**
     * The order matters because each index picks both the bitmap and, in addAnimImage, the bolt's
     * horizontal slot.
     */
    private static String[] paths = new String[]{"frame/lightning/lightning_1.png",
            "frame/lightning/lightning_2.png",
            "frame/lightning/lightning_3.png"};

    private static Bitmap[] bmps=new Bitmap[3];

    private CanvasAnimlmage animImage;

    public LightningFramePart(Context context, long startTime) {
        super(context, startTime);

        if(this.addCreateObjectRecord(LightningFramePart.class)) {

            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

        animImage = new CanvasAnimlmage(context);
        animImage.setStartTime(startTime);
        animImage.setEndTime(startTime + duration);
        // 4160 reference units is about 3.85 times the canvas size, so at width 1080 the layer is
        // 4160 px wide and overspills every edge.
        animImage.setWidth((int) getFWidthFromRelative(4160));
        animImage.setHeight((int) getFHeightFromRelative(4160));
        animImage.setAlpha(150);
        animImages.add(animImage);
    }

    /**
     * Declared here and starting true, so the first onTouch call adds a batch.
     */
    private boolean isFirst=true;


    int lastIndex = -1;
    private void addAnimImage(long addtime){
        if(bmps==null){
            return;
        }
        AnimImage image=new AnimImage(context);
        List<Bitmap> list=new ArrayList<>();
        // Only one retry is made, so the same bolt can still repeat back to back.
        int index=random.nextInt(bmps.length);
        if(index==lastIndex){
            index=random.nextInt(bmps.length);
        }
        lastIndex=index;
        if(bmps[index]==null||bmps[index].isRecycled()){
            return;
        }

        list.add(bmps[index]);

        image.setImages(list);

        // The start is delayed by 0 to duration/2-1 ms, e.g. up to 4999 ms at duration 10000;
        // duration/2 must be positive for nextInt.
        long showDuration=addtime + random.nextInt((int)duration/2);
        image.setStartTime(showDuration);
        image.setEndTime(showDuration + duration);
        long showDuration2=duration;
        List<ValueAnimator> list1 = new ArrayList<>();
        float x=0;
        float y=0;
        int width=0;

        Log.e("TAG"," SSSS canvasHeight="+canvasHeight    +" canvasWidth"+canvasWidth);
        // Portrait canvases use bolts one third of the height wide, placed at 0, 1/5 and 2/5 of
        // the width; at 1080x1920 that is 640 px at 0, 216 and 432. Otherwise bolts are a third of
        // the width and sit in thirds.
        if(canvasHeight>canvasWidth){
            width=(int) canvasHeight/3;
            if(index==0){
                x= 0;
            }else
            if(index==1){
                x=canvasWidth/5f;
            }else
            if(index==2){
                x=canvasWidth/5f*2f;
            }
        }else
        if(canvasHeight<canvasWidth||canvasWidth==canvasHeight){
            width=(int) canvasWidth/3;
            if(index==0){
                x= 0;
            }else
            if(index==1){
                x=canvasWidth/3f;
            }else
            if(index==2){
                x=canvasWidth/3f*2f;
            }
        }

        image.setShowWidth(width);
        image.setX(x);
        image.setY(y);

        // Seven alpha keyframes in 100 ms make a quick flash.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(image, "alpha", 0,255,255,255,255,255,0);
        setAnim(alphaAnimator, 100);
        // Must come after setAnim, which sets an accelerate-decelerate interpolator that this
        // replaces with linear timing.
        alphaAnimator.setInterpolator(new LinearInterpolator());
        list1.add(alphaAnimator);
        image.setAlpha(255);

        image.setAnimators(list1);

        animImages.add(image);
    }


    /**
     * animImage is already set by the constructor, so each call swaps in a new layer; earlier
     * layers stay in animImages, so every call adds a separate flash.
     */
    private void addAnimLightning(long addtime) {

        if (animImage != null) {
            animImage = new CanvasAnimlmage(context);
        }

        long showDuration = addtime + random.nextInt((int) duration / 2);
        animImage.setStartTime(showDuration);
        animImage.setEndTime(showDuration + duration);
        animImage.setWidth((int) getFWidthFromRelative(4160));
        animImage.setHeight((int) getFHeightFromRelative(4160));

        List<ValueAnimator> list1 = new ArrayList<>();
        // Pulses to 150 and back to 0; the 200 set below is only the value held before the
        // animator drives it.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", 0, 150, 150, 150, 150, 150, 0);
        setAnim(alphaAnimator, 100);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        list1.add(alphaAnimator);
        animImage.setAlpha(200);
        animImage.setAnimators(list1);

        animImages.add(animImage);
    }
    /**
     * Single-run animator with ease-in and ease-out timing over the given ms.
     */
    private void setAnim(ValueAnimator anim,long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    public float getIHeightFromRelative(float value){
        return canvasHeight*(value/1080f);
    }
    public int getIWidthFromRelative(float value){
        return Math.round(canvasWidth*(value/1080f));
    }

    public float getFHeightFromRelative(float value){
        return canvasHeight*(value/1080f);
    }
    public float getFWidthFromRelative(float value){
        return canvasWidth*(value/1080f);
    }


    private long lastAddTime;

    @Override
    public void onTouch(float x, float y, long currentTime) {

        if(isFirst) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(currentTime - startTime);
                addAnimLightning(currentTime - startTime);
            }
            isFirst=false;
            lastAddTime=currentTime;
        }
        // At duration 10000 a new batch needs more than 1000 ms since the last one.
        if(Math.abs(currentTime-lastAddTime)>duration/10){
            for (int i = 0; i < 2; i++) {
                addAnimImage(currentTime - startTime);
                addAnimLightning(currentTime - startTime);
            }
            lastAddTime=currentTime;
        }
    }
    @Override
    public void onDraw(Canvas canvas, long time){
        // Lays a black wash at alpha 50 of 255 under all sprites before the parent draws them.
        canvas.drawARGB(50,0,0,0);
        super.onDraw(canvas,time);
    }

    @Override
    public void onRelease() {
        // Recycles and nulls the shared bolts only when delCreateObjectRecord returns true.
        if(this.delCreateObjectRecord(LightningFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    public int hashCode(){
        return -1942548618;
    }
}
