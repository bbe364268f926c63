/*
 * Draws a looping series of love stickers at the touch point, mixed with randomly scattered extra
 * stickers. The constructor builds five asset paths and, subject to the record check, loads them
 * into static bitmaps shared by every instance. onTouch runs two independent timers. One adds a
 * centred sticker cycling through the first four bitmaps, and the other adds a scattered sticker
 * using the fifth bitmap. Both kinds fade in, hold and fade out in place without moving, and
 * onRelease recycles the shared bitmaps.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDLoveAnimPart extends AbsTouchAnimPart {
   /**
    * Filled by each constructor, since the array starts with five null entries.
    */
   static private String[] paths = new String[5];
    static private Bitmap[] bmps = new Bitmap[paths.length];
    public VDLoveAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Yields touchanim/vd_love/01.webp through 05.webp. This runs on every construction,
        // before the record check.
        for(int i =0;i<paths.length;i++){
            paths[i] = "touchanim/vd_love/0"+(i+1)+".webp";
        }
        // Bitmaps load only when addCreateObjectRecord returns true.
        if(!addCreateObjectRecord(VDLoveAnimPart.class))return;
        for(int i =0;i<paths.length;i++){
            bmps[i] = getImageFromAssets(paths[i]);
        }
    }

    /**
     * Each instance keeps its own position in the cycle, starting at 0.
     */
    int index;
    private void addAnimImage(float tx,float ty,long lastTime){
        if(bmps == null)return;
        AnimImage aImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

        // cycles through the first four images
        if(index == 0){
            images.add(bmps[0]);
            index = 1;
        }else if(index == 1){
            images.add(bmps[1]);
            index = 2;
        }else if(index == 2){
            images.add(bmps[2]);
            index = 3;
        }else if(index == 3){
            images.add(bmps[3]);
            index = 0;
        }


        aImage.setImages(images);
        // lastTime is relative, and startTime is added back to extend the absolute endTime.
        long tmpEndTime = lastTime+duration;
        if(endTime<tmpEndTime+startTime){
            endTime = tmpEndTime+startTime;
        }
        aImage.setStartTime(lastTime);
        aImage.setEndTime(tmpEndTime);
        aImage.setAlpha(255);
        // A fixed width of 85 relative units, centred exactly on the touch point.
        int width = getIValueFromRelative(85);
        int height = Math.round(width/aImage.getWhScale());
        aImage.setX(tx-width/2);
        aImage.setY(ty-height/2);
        aImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        //动画
        ObjectAnimator obj = ObjectAnimator.ofInt(aImage, "alpha", 0,255,255,255,255,255,255,255,255,255,255,255,0);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);


        aImage.setAnimators(animators);
        animImages.add(aImage);

    }
    /**
     * Adds one sticker from the fifth bitmap at a random size and offset. It leaves the cycle
     * index untouched.
     */
    private void addAnimImage1(float tx,float ty,long lastTime){
        if(bmps == null)return;
        AnimImage aImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();

        images.add(bmps[4]);


        aImage.setImages(images);
        long tmpEndTime = lastTime+duration;
        if(endTime<tmpEndTime+startTime){
            endTime = tmpEndTime+startTime;
        }
        aImage.setStartTime(lastTime);
        aImage.setEndTime(tmpEndTime);
        aImage.setAlpha(255);
        // Width is 55 to 83 relative units.
        int width = getIValueFromRelative(55)+getIValueFromRelative(random.nextInt(29));
        int height = Math.round(width/aImage.getWhScale());
        // Both offsets run from -50 to 49 relative units, which scatters the sticker around the
        // touch point.
        float x = getIValueFromRelative(random.nextInt(100))-getIValueFromRelative(50);
        float y = getIValueFromRelative(random.nextInt(100))-getIValueFromRelative(50);
        aImage.setX(tx-width/2+x);
        aImage.setY(ty-height/2+y);
        aImage.setShowWidth(width);
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        //动画
        ObjectAnimator obj = ObjectAnimator.ofInt(aImage, "alpha", 0,255,255,255,255,255,255,255,255,255,255,255,0);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);


        aImage.setAnimators(animators);
        animImages.add(aImage);

    }
    @Override
    protected void onTouch(float toch_x, float toch_y, long time) {
        // The first call adds only a cycled sticker but resets both timers, so the scattered kind
        // first appears a sixth of duration later.
        if(isFirst){
            addAnimImage(toch_x,toch_y,time-startTime);
            isFirst = false;
            lastAddTime = time;
            lastAddTime2 = time;
        }
        // The two gaps are independent. With duration 1800, scattered stickers come every 300 or
        // more and cycled ones every 180 or more, so one call can add both.
        if(Math.abs(time-lastAddTime2)> duration / 6){
            addAnimImage1(toch_x,toch_y,time-startTime);
            lastAddTime2 = time;
        }
        if (Math.abs(time-lastAddTime)>duration/10){
            addAnimImage(toch_x,toch_y,time-startTime);
            lastAddTime = time;
        }
    }

    @Override
    public int hashCode() {
        return 8162564;
    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord returns true.
        if(!delCreateObjectRecord(VDLoveAnimPart.class))return;
        for (Bitmap image : bmps) {
            if (image != null && !image.isRecycled()){
                image.recycle();
            }
        }
        for(int i =0;i<bmps.length;i++){
            bmps[i] = null;
        }
    }
}
