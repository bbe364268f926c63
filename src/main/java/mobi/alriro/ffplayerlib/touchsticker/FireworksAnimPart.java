/*
 * Stamps a single firework image at touch points, at most one per 60 ms after the first touch.
 * Each stamp fades in, holds and fades out. The bitmap is a static field shared by all instances.
 * It is loaded when addCreateObjectRecord returns true and recycled and nulled when
 * delCreateObjectRecord returns true. addAnimImage returns early while that field is null.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FireworksAnimPart extends AbsTouchAnimPart {
    private static Bitmap bitmap;

    /**
     * Constant hash shared by every instance.
     */
    @Override
    public int hashCode() {
        return -1071671120;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(FireworksAnimPart.class)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    public FireworksAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(FireworksAnimPart.class)) {
            bitmap = getImageFromAssets("touchanim/fireworks/touch01.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // The first touch spawns at once; later ones need at least 60 ms since the previous spawn.
        if(isFirst){
            addAnimImage(x,y,currentTime-startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        if(Math.abs(currentTime -lastAddTime) >=60){
            addAnimImage(x,y,currentTime-startTime);
            lastAddTime = currentTime;
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bitmap ==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bitmap);
        animImage.setImages(images);

        long st = time;
        // Lifetime is 1.5 times duration, for example 1000 gives 1500 ms.
        long et = st+ duration+duration/2;
        if(endTime < et+ startTime){
            endTime = et+ startTime;
        }

        long playTime = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);

        int imgW = getIValueFromRelative(100);
        int imgH = Math.round(imgW/animImage.getWhScale());

        animImage.setX(x-imgW/2);
        animImage.setY(y-imgH/2);
        animImage.setShowWidth(imgW);


        List<ValueAnimator> animators = new ArrayList<>();
        // There are twelve keyframes (0, ten values of 255, then 0), giving eleven equal segments:
        // it fades in over the first, holds, then fades out over the last. The decelerate
        // interpolator bends when each segment is reached.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",0,
                255,255,255,255,255,255,255,255,255,255,0);
        // The fade is given 2000 ms longer than the span from st to et.
        setAnim(objectAnimator, playTime +2000);
        animators.add(objectAnimator);


        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }
}
