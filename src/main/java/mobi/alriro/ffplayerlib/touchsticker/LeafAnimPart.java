/*
 * Spawns leaf sprites around touch points that rise, turn and fade. The constructor loads four
 * bitmaps into a static array that every instance shares. onTouch throttles spawning, and
 * addAnimImage gives each leaf a time window, size, position and animators, then appends it to the
 * inherited animImages list. Each spawn also pushes the inherited endTime out to cover the new
 * leaf.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

public class LeafAnimPart extends AbsTouchAnimPart {
    private static String[] paths={
        "touchanim/leaf/01.png",
        "touchanim/leaf/02.png",
        "touchanim/leaf/03.png",
        "touchanim/leaf/04.png"
    };
    /**
     * This is static, so one set of bitmaps serves all instances. It is filled only when
     * addCreateObjectRecord returns true and is emptied by onRelease.
     */
    private static Bitmap[] bmps=new Bitmap[paths.length];
    public LeafAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(LeafAnimPart.class)){
            for(int i=0;i<paths.length;i++){
                synchronized(bmps){
                    bmps[i]= ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
                }

            }
        }
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        // The first touch spawns two leaves at once and starts the throttle clock.
        if(isFirst){
            for(int i=0;i<2;i++){
                addAnimImage(x,y,time-startTime);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // Later touches spawn two more leaves once more than duration/8 has passed since the last
        // batch. For example, a duration of 2000 means a gap of 251 ms or more. The absolute value
        // lets a jump backward in time count too.
        if(Math.abs(time-lastAddTime)>duration/8){
            for(int i=0;i<2;i++){
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    private void addAnimImage(final float x, final float y, final long addTime) {
        if(bmps==null){
            return;
        }
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<Bitmap>();
        int index=random.nextInt(bmps.length);
        animBmps.add(bmps[index]);
        animImage.setImages(animBmps);

        //展现时间(必须是正数)
        long showStartTime=addTime+random.nextInt((int)duration/8);
        //消失时间(必须是正数)
        long showEndtime= showStartTime + duration;
        // Images other than the first get a longer window: subtracting (0..99 − 200) adds 101 to
        // 200 ms to the end time.
        if (index != 0)
        {
            showEndtime = showEndtime - (random.nextInt(100) - 200);
        }
        // showEndtime is relative to startTime, so startTime is added before it is compared with
        // the part's absolute endTime.
        if(endTime<showEndtime+startTime){
            endTime=showEndtime+startTime;
        }
        long animDuration = showEndtime - showStartTime;
        animImage.setStartTime(showStartTime);
        animImage.setEndTime(showEndtime);

        int sw;
        if (index == 0)
        {
              float showWidth = 144f;
              sw=getIValueFromRelative(showWidth);
        }
        else if(index == 1)
        {
            float showWidth = 131f;
            sw=getIValueFromRelative(showWidth);
        }
        else if(index == 2)
        {
            float showWidth = 95f;
            sw=getIValueFromRelative(showWidth);
        }
        else if (index == 3)
        {
            float showWidth = 126f;
            sw=getIValueFromRelative(showWidth);
        }
        else
         {
            sw=0;
         }
        int sh=Math.round(animImage.getWhScale()*sw);

        // This bounds a random offset of 0 to just under 100 relative units added to x and y.
        // Leaves therefore scatter right of and below the touch point before being centered by
        // half their size.
        int endY=getIValueFromRelative(100.0f);
        animImage.setX(x+random.nextInt(endY)-sw/2);
        animImage.setY(y+random.nextInt(endY)-sh/2);

        animImage.setShowWidth((float)sw);

        List<ValueAnimator> animators= new ArrayList<ValueAnimator>();
        ObjectAnimator oa = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()-getIValueFromRelative(300));
        setAnim(oa,animDuration);
        animators.add(oa);

        // Four keyframes give three equal segments: almost opaque for two thirds, then a fade from
        // 240 to 0.
        oa = ObjectAnimator.ofInt(animImage,"alpha",255,250,240,0);
        setAnim(oa,animDuration);
        animators.add(oa);

        // Turns toward a random 0 to 44 degrees with deceleration. A repeat count of 1 plays the
        // turn a second time from 0.
        oa = ObjectAnimator.ofFloat(animImage,"rotate",0,random.nextInt(45));
        oa.setDuration(animDuration);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(1);
        animators.add(oa);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator obj,long duration){
        obj.setDuration(duration);
        obj.setInterpolator(new LinearInterpolator());
        obj.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 2122072898;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(LeafAnimPart.class)){
            for(Bitmap bmp:bmps){
                if(bmp!=null&&!bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i]=null;
            }
        }
    }
}
