/*
 * Emits a stream of single hearts that float upward and fade in and out while a touch moves. The
 * constructor loads one static bitmap shared by every instance. onTouch adds a heart each time the
 * gap since the last one exceeds a ninth of duration. Each call to addAnimImage appends one
 * AnimImage with its own time window and y and alpha animators, and onRelease recycles the shared
 * bitmap.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartOneAnimPart extends AbsTouchAnimPart {
    private static String[] pathHeart = new String[]{"touchanim/vd_heart_one/1.webp"};
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    public VDHeartOneAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(!addCreateObjectRecord(VDHeartOneAnimPart.class))return;
        for(int i =0;i<pathHeart.length;i++){
            bmpHeart[i] = getImageFromAssets(pathHeart[i]);
        }
    }

    private void addAnimImage(float tx,float ty,long lastTime){
        if(bmpHeart == null)return;
        AnimImage aImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        // With a single path, nextInt(1) always returns 0.
        int index = random.nextInt(bmpHeart.length);
        images.add(bmpHeart[index]);

        aImage.setImages(images);
        // lastTime is relative, and startTime is added back to extend the absolute endTime, e.g.
        // startTime 1000, lastTime 500, duration 2000 gives 3500.
        long tmpEndTime = lastTime+duration;
        if(endTime<tmpEndTime+startTime){
            endTime = tmpEndTime+startTime;
        }
        aImage.setStartTime(lastTime);
        aImage.setEndTime(tmpEndTime);
        // The heart starts fully transparent, and the alpha animator below brings it up.
        aImage.setAlpha(0);
        // Width is 39 to 227 relative units.
        int width = getIValueFromRelative(39)+getIValueFromRelative(random.nextInt(189));
        int height = Math.round(width/aImage.getWhScale());
        aImage.setShowWidth(width);
        // Both offsets are 0 to 99 and never negative, so hearts scatter only right of and below
        // the touch-centred position.
        float x = getIValueFromRelative(random.nextInt(100));
        float y = getIValueFromRelative(random.nextInt(100));
        aImage.setX(tx-width/2+x);
        aImage.setY(ty-height/2+y);
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        //动画
        ObjectAnimator obj = ObjectAnimator.ofFloat(aImage, "y", aImage.getY(),aImage.getY()-getIValueFromRelative(640));
        obj.setDuration(duration);
        obj.setInterpolator(new LinearInterpolator());
        animators.add(obj);
        // Nine keyframes make eight intervals, so the fade-in and the fade-out each take an eighth
        // of duration.
        obj = ObjectAnimator.ofInt(aImage, "alpha", 0,255,255,255,255,255,255,255,0);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);



        aImage.setAnimators(animators);
        animImages.add(aImage);

    }

    @Override
    protected void onTouch(float toch_x, float toch_y, long time) {
        // The first call sets lastAddTime to time, so the gap check below sees 0 and adds nothing
        // more.
        if(isFirst){
            addAnimImage(toch_x,toch_y,time-startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // The spawn gap is a ninth of duration, e.g. 200 at duration 1800. Integer division makes
        // the gap 0 when duration is below 9, so any change in time spawns.
        if (Math.abs(time-lastAddTime)>duration/9){
            addAnimImage(toch_x,toch_y,time-startTime);
            lastAddTime = time;
        }
    }


    @Override
    public int hashCode() {
        return -534275886;
    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord returns true.
        if(!delCreateObjectRecord(VDHeartOneAnimPart.class))return;
        for (Bitmap image : bmpHeart) {
            if (image != null && !image.isRecycled()){
                image.recycle();
            }
        }
        for(int i =0;i<bmpHeart.length;i++){
            bmpHeart[i] = null;
        }
    }


}
