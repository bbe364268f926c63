/*
 * Rotating cartoon-figure overlay on AbsTouchAnimPart. The first onTouch call adds one large image
 * centred on the canvas. After that, a new copy is added only when timestamps differ from the last
 * one by more than duration. Each copy turns one full circle per duration. The static bitmap is
 * loaded and recycled under the creation-record gating.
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
 * 卡通人物效果
 *
 */

public class SnowmanFramePart extends AbsTouchAnimPart {
    private boolean isFirst =true;
    private long lastAddTime;

    public SnowmanFramePart(Context context, long duration) {
        super(context, duration);
        // Only this statement is gated by the if.
        if(addCreateObjectRecord(SnowmanFramePart.class))
        bmp = ImageViewRecycler.loadBitmap(context.getResources(), path);
    }

    private static Bitmap bmp;
    private static String path = "frame/snowman/01.webp";


    @Override
    public int hashCode() {
        // Every instance returns the same constant hash code.
        return -2055888649;
    }

    @Override
    public void onRelease() {
        // Recycles only when the record says no other instance still uses the bitmap.
        if(!delCreateObjectRecord(SnowmanFramePart.class)){
             return;
        }

        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    @Override
    public void onTouch(float x, float y,long addTime) {
        if(isFirst){
            addAnimImage(0,0,addTime - startTime);
            isFirst =false;
            lastAddTime =addTime;
        }
        // Example: with duration 5000 ms, the next copy is added once timestamps differ by more
        // than 5000 ms.
        if(Math.abs(addTime -lastAddTime)> duration){
            addAnimImage(0,0,addTime - startTime);
            lastAddTime =addTime;
        }
    }

    private void addAnimImage(float x,float y,long addTime){

        if (bmp==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<>();

        bmpList.add(bmp);
        animImage.setImages(bmpList);
        //设置时间
        long endTime = addTime + duration;
        animImage.setStartTime(addTime);
        animImage.setEndTime(endTime);

        // The image is drawn 1480 relative units wide. Offsetting by half its excess over the
        // canvas size centres it: with an image of 1480 and a canvas of 720, x = -380.
        float imageWidth = getIValueFromRelative(1480);//图片实际的大小
        animImage.setX((-(imageWidth-canvasWidth)/2));//让图片处于中心点
        animImage.setY((-(imageWidth-canvasHeight)/2));//让图片处于中心点

        animImage.setShowWidth(imageWidth);

        List<ValueAnimator> animList= new ArrayList<>();
        ObjectAnimator anim;

        // Linear 0–360° turn over duration, played twice because the repeat count is 1.
        anim = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(1);
        animList.add(anim);

        animImage.setAlpha(255);
        animImage.setAnimators(animList);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator anim, long duration){
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

}
