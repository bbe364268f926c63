/*
 * Releases bursts of small, tilted, semi-transparent hearts that appear one after another and
 * drift upward from the touch point. The constructor loads two static bitmaps shared by every
 * instance. onTouch adds five hearts on the first call and four more each time the gap exceeds 200
 * time units. addAnimImage gives each heart a start delay that grows with its position in the
 * burst, which staggers a burst over time.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VDHeartThreeAnimPart extends AbsTouchAnimPart {
    private static String[] pathHeart = new String[]{"touchanim/vd_heart_three/01.webp", "touchanim/vd_heart_three/02.webp"};
    private static Bitmap[] bmpHeart = new Bitmap[pathHeart.length];

    public VDHeartThreeAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(!addCreateObjectRecord(VDHeartThreeAnimPart.class))return;
        for(int i =0;i<pathHeart.length;i++){
            bmpHeart[i] = getImageFromAssets(pathHeart[i]);
        }
    }

    /**
     * i is the heart's position in the burst and sets how long its start is delayed.
     */
    private void addAnimImage(float tx,float ty,long lastTime,int i){
        if(bmpHeart == null)return;
        AnimImage aImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<Bitmap>();
        int index = random.nextInt(bmpHeart.length);
        images.add(bmpHeart[index]);

        aImage.setImages(images);


        // Heart 0 waits 0 to 399, and later hearts wait 400*i plus 0 to 499. For example, i=2
        // gives 800 to 1299.
        int t = random.nextInt(400);
        if(i>0){
            t = 400*i+random.nextInt(500);
        }
        // The delay shifts both ends of the window, and endTime is extended to the delayed
        // absolute end.
        long tmpStartTime = lastTime+t;
        long tmpEndTime = tmpStartTime+duration;
        if(endTime<tmpEndTime+startTime){
            endTime = tmpEndTime+startTime;
        }
        aImage.setStartTime(tmpStartTime);
        aImage.setEndTime(tmpEndTime);
        // Width is 50 to 99 relative units.
        int width = getIValueFromRelative(random.nextInt(50))+getIValueFromRelative(50);
        int height = Math.round(width/aImage.getWhScale());
        // Random.nextInt needs a positive bound, so getIValueFromRelative(100) must be above 0.
        // After the subtraction, x ranges from -getIValueFromRelative(50) to just under
        // +getIValueFromRelative(50).
        int x = random.nextInt(getIValueFromRelative(100));
        int x1 = getIValueFromRelative(50);
        x = x-x1;
        int y = random.nextInt(getIValueFromRelative(50));
        aImage.setShowWidth(width);
        // The tilt is 0 to 19 degrees, with a random sign.
        aImage.setRotate(random.nextInt(2) == 0?random.nextInt(20):-random.nextInt(20));
        aImage.setX(tx-width/2+x);
        // This offset also calls nextInt with getIValueFromRelative(20) as the bound, which must
        // therefore be positive, and it only moves the heart up.
        aImage.setY(ty-height/2-random.nextInt(getIValueFromRelative(20)));
        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();


        //动画
        int alpha = 180+random.nextInt(75);
        aImage.setAlpha(alpha);
        ObjectAnimator obj = ObjectAnimator.ofInt(aImage, "alpha", 0,alpha,alpha,alpha,0);
        // The decelerating interpolator shortens the fade-in and lengthens the fade-out.
        obj.setInterpolator(new DecelerateInterpolator());
        obj.setDuration(duration);
        animators.add(obj);
        // Rise distance is the heart's own height plus 0 to just under getIValueFromRelative(50).
        obj = ObjectAnimator.ofFloat(aImage, "y", aImage.getY(),aImage.getY()-(y+height));
        obj.setInterpolator(new LinearInterpolator());
        obj.setDuration(duration);
        animators.add(obj);



        aImage.setAnimators(animators);
        animImages.add(aImage);

    }

    @Override
    protected void onTouch(float toch_x, float toch_y, long time) {
       {
            if(isFirst){
                // The first burst uses i from 0 to 4, so its last heart can start as late as 2099
                // after the touch.
                for(int i =0;i<5;i++){
                    addAnimImage(toch_x,toch_y,time-startTime,i);
                }

                isFirst = false;
                lastAddTime = time;
            }
            // Later bursts use i from 0 to 3, with a maximum delay of 1699, and they start only
            // when the gap exceeds 200.
            if (Math.abs(time-lastAddTime)>200){
                for(int i =0;i<4;i++){
                    addAnimImage(toch_x,toch_y,time-startTime,i);
                }
                lastAddTime = time;
            }

        }
    }



    @Override
    public int hashCode() {
        return -947073526;
    }

    @Override
    public void onRelease() {
        if(!delCreateObjectRecord(VDHeartThreeAnimPart.class))return;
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
