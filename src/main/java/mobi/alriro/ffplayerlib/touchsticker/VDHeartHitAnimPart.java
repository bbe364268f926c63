/*
 * Spawns pairs of small hearts that grow from a tenth of their size while drifting up and apart,
 * one to each side of the touch point. The constructor fills a static two-bitmap array that every
 * instance shares. onTouch adds both hearts of a pair together, at most once per gap of more than
 * 300 time units, and onRelease recycles the shared bitmaps.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartHitAnimPart extends AbsTouchAnimPart {
    private static String[] pathHeart = new String[]{"touchanim/vd_heart_hit/02.webp", "touchanim/vd_heart_hit/01.webp"};
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    public VDHeartHitAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(!addCreateObjectRecord(VDHeartHitAnimPart.class))return;
        for(int i =0;i<pathHeart.length;i++){
            bmpHeart[i] = getImageFromAssets(pathHeart[i]);
        }
    }

    private int index;
    /**
     * _index, 0 or 1, picks both the bitmap and the side the heart starts on and drifts toward.
     */
    private void addAnimImage(float tx,float ty,long lastTime,int _index){
        if(bmpHeart == null)return;
        AnimImage aImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        images.add(bmpHeart[_index]);

        aImage.setImages(images);
        // For the time window, lastTime is relative, and startTime is added back to extend the
        // absolute endTime.
        long tmpEndTime = lastTime+duration;
        if(endTime<tmpEndTime+startTime){
            endTime = tmpEndTime+startTime;
        }
        aImage.setStartTime(lastTime);
        aImage.setEndTime(tmpEndTime);
        // Width is 20 to 139 relative units, chosen per heart, so the two hearts of a pair usually
        // differ in size.
        int width = getIValueFromRelative(random.nextInt(120)+20);
        int height = Math.round(width/aImage.getWhScale());
        aImage.setShowWidth(width);
        int b = getIValueFromRelative(20);
        // Heart 0 starts 20 relative units left of the centred position and heart 1 starts 20 to
        // the right.
        if(_index == 0)b = -b;
        aImage.setX(tx-width/2+b);
        aImage.setY(ty-height/2);
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        //动画

        aImage.setAlpha(255);
        // Five keyframes make four intervals, but the accelerating interpolator warps time.
        // Fraction 0.25 is reached at t=0.5, and 0.75 at about t=0.87, so the fade-in takes half
        // the duration and the fade-out the last 13 percent or so.
        ObjectAnimator obj = ObjectAnimator.ofInt(aImage, "alpha", 0,255,255,255,0);
        obj.setInterpolator(new AccelerateInterpolator());
        obj.setDuration(duration);
        animators.add(obj);

        // Rise is 180 to 209 relative units.
        int offy =getIValueFromRelative(180)+getIValueFromRelative(random.nextInt(30));
        // Heart 0 drifts left by 20 to 59 relative units, and heart 1 drifts right by 20 to 79.
        int offx = _index == 0?-getIValueFromRelative(random.nextInt(40)+20):getIValueFromRelative(random.nextInt(60)+20);

        obj = ObjectAnimator.ofFloat(aImage, "x", aImage.getX(),aImage.getX()+offx);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);

        obj = ObjectAnimator.ofFloat(aImage, "y", aImage.getY(),aImage.getY()-offy);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);

        animators.add(obj);

        // Both scales grow linearly from 0.1 to 1.
        obj = ObjectAnimator.ofFloat(aImage, "xScale", 0.1f,1f);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);

        obj = ObjectAnimator.ofFloat(aImage, "yScale", 0.1f,1f);
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);


        aImage.setAnimators(animators);
        animImages.add(aImage);

    }

    @Override
    protected void onTouch(float toch_x, float toch_y, long time) {
        if(isFirst){
            // Both hearts get the same start time, so they appear as one pair.
            for(int i = 0;i<2;i++){
                addAnimImage(toch_x,toch_y,time-startTime,i);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // The first call sets lastAddTime to time, so this check cannot fire on that same call.
        if (Math.abs(time-lastAddTime)>300){
            for(int i = 0;i<2;i++){
                addAnimImage(toch_x,toch_y,time-startTime,i);
            }
            lastAddTime = time;
        }
    }


    @Override
    public int hashCode() {
        return -1199963905;
    }

    @Override
    public void onRelease() {
        // Recycling runs only when delCreateObjectRecord returns true.
        if(!delCreateObjectRecord(VDHeartHitAnimPart.class))return;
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
