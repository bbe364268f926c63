/*
 * Spawns short-lived particle sprites while a touch moves, mixing large sprites picked from eight
 * shared bitmaps with small tinted stars picked from three. The constructor fills the static path
 * and bitmap arrays, and onTouch decides how often to call the two add methods, using lastAddTime
 * and lastAddTime1 as separate throttles. Each add method builds an AnimImage with its animators,
 * appends it to animImages and may push endTime later, so the part lasts until its last sprite
 * ends. onRelease recycles and clears the shared bitmaps when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class CDGiftAnimPart extends AbsTouchAnimPart {

    /**
     * Static, so every instance shares it; each constructor rewrites it with the same names.
     */
    private static String[] paths = new String[8];
    /**
     * Star assets; addAnimImage1 picks one at random by index.
     */
    private static String[] pathStar = {
            "touchanim/cd_gift/001.webp",
            "touchanim/cd_gift/002.webp",
            "touchanim/cd_gift/003.webp",
    };
    /**
     * Static caches shared by all instances; filled only when addCreateObjectRecord returns true,
     * and recycled in onRelease.
     */
    private static Bitmap[] bmps = new Bitmap[8];
    private static Bitmap[] bmpstar = new Bitmap[3];

    /**
     * RRGGBB tints without alpha; each entry needs exactly six hex digits because addAnimImage1
     * slices fixed offsets 0-2, 2-4 and 4-6.
     */
    private String[] colors={
            "FF76D8",
            "FF00EC",
            "00EEFF",
            "2800FF",
            "8600FF",

            "FFFF00",
            "FFFACD",

            "FA8072",
            "FDF5E6",
            "FFE4E1",
    };
    public CDGiftAnimPart(Context context, long time) {
        super(context,time);

        // The literal "0" prefix gives 01.webp through 08.webp, which only stays two digits while
        // there are at most nine entries.
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/cd_gift/0" + (i + 1) + ".webp";
        }
        if(addCreateObjectRecord(CDGiftAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < pathStar.length; i++) {
                bmpstar[i] = getImageFromAssets(pathStar[i]);
            }


        }
    }






    /**
     * Builds one large sprite. starttime is relative to the part's startTime, and the sprite lives
     * 1.5 times duration: with duration 1000 and starttime 300, endtime is 1800, and endTime is
     * raised to startTime + 1800 if it was lower. Its animators all run for duration, not for the
     * whole 1.5x span.
     */
    private void addAnimImage(float x, float y, long starttime) {
        if (bmps == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);

        animImage.setImages(images);
        long endtime = starttime+duration+duration/2;
        if(this.endTime < endtime + this.startTime){
            this.endTime = endtime + this.startTime;
        }

        animImage.setStartTime(starttime);
        animImage.setEndTime(endtime);

        animImage.setAlpha(255);


        // Width is 99 relative units plus or minus 15 (84 or 114) before conversion; height is
        // derived from it through getWhScale.
        int wShow = getIValueFromRelative(99f)+(random.nextInt(2)==0 ? -getIValueFromRelative(15f): getIValueFromRelative(15f));
        int hShow = Math.round(wShow/animImage.getWhScale());
        // Shifts by half the size so the sprite is centred on the touch, then jitters each axis by
        // 0 to 38 relative units in a random direction.
        x = x-wShow/2 + (random.nextInt(2)==0 ? -getIValueFromRelative(random.nextInt(39)): getIValueFromRelative(random.nextInt(39)));
        y = y-hShow/2 + (random.nextInt(2)==0 ? -getIValueFromRelative(random.nextInt(39)): getIValueFromRelative(random.nextInt(39)));
        animImage.setX(x);
        animImage.setY(y);

        animImage.setShowWidth(wShow);

        List<ValueAnimator> animatorList = new ArrayList<>();

        //移动
        float tmpx = x+( (random.nextInt(2)==0 ?  -getIValueFromRelative(50f)-  getIValueFromRelative(random.nextInt(86)) :  getIValueFromRelative(50f)+  getIValueFromRelative(random.nextInt(86)) ));
        float tmpy = y+( (random.nextInt(2)==0 ? -getIValueFromRelative(50f)-  getIValueFromRelative(random.nextInt(86)) :  getIValueFromRelative(50f)+  getIValueFromRelative(random.nextInt(86)) ));
        ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(animImage, "x", x , tmpx);
        objectAnimatorx.setDuration(duration);
        objectAnimatorx.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorx);
        ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(animImage, "y", y , tmpy);
        objectAnimatory.setDuration(duration);
        objectAnimatory.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatory);


        //消失
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha", 255, 0);
        objectAnimator.setDuration(duration);
        animatorList.add(objectAnimator);

        //缩放

        float scale = random.nextInt(2)==0? 1.36f:0.6f;
        ObjectAnimator scaleA = ObjectAnimator.ofFloat(animImage,"xScale", 1f, scale);
        scaleA.setDuration(duration);
        animatorList.add(scaleA);
       scaleA = ObjectAnimator.ofFloat(animImage,"yScale", 1f,scale);
        scaleA.setDuration(duration);
        animatorList.add(scaleA);


        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Builds one small tinted star with the same 1.5x-duration lifetime and endTime update as
     * addAnimImage.
     */
    private void addAnimImage1(float x, float y, long starttime) {
        if (bmpstar == null) {
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmpstar.length);
        images.add(bmpstar[index]);

        animImage.setImages(images);
        long endtime = starttime+duration+duration/2;
        if(this.endTime < endtime + this.startTime){
            this.endTime = endtime + this.startTime;
        }

        animImage.setStartTime(starttime);
        animImage.setEndTime(endtime);

        int i = random.nextInt(colors.length);

        // Each hex pair becomes a 0..1 channel: for "FF76D8" that gives 255/255 = 1.0, 118/255 ≈
        // 0.463 and 216/255 ≈ 0.847.
        animImage.setRGB(Integer.valueOf(colors[i].substring(0,2),16)/255.0f,Integer.valueOf(colors[i].substring(2,4),16)/255.0f,Integer.valueOf(colors[i].substring(4,6),16)/255.0f);

        animImage.setAlpha(255);


        // Width is 35 plus or minus 10 relative units, so either 25 or 45.
        int wShow = getIValueFromRelative(35f)+(random.nextInt(2)==0 ? -getIValueFromRelative(10f): getIValueFromRelative(10f));
        int hShow = Math.round(wShow/animImage.getWhScale());
        // Places the star 80 relative units off the touch on both axes, in one of four diagonal
        // directions, and then centres it.
        x = x + (random.nextInt(2)==0 ? -getIValueFromRelative(80f): getIValueFromRelative(80f));
        y = y + (random.nextInt(2)==0 ? -getIValueFromRelative(80f): getIValueFromRelative(80f));
          x = x-wShow/2;
        y = y-hShow/2;
        animImage.setX(x);
        animImage.setY(y);

        animImage.setShowWidth(wShow);

        List<ValueAnimator> animatorList = new ArrayList<>();

        //移动
        float tmpx = +( (random.nextInt(2)==0 ?  -  getIValueFromRelative(random.nextInt(69)) :   getIValueFromRelative(random.nextInt(69)) ));
        float tmpy = +( (random.nextInt(2)==0 ? -  getIValueFromRelative(random.nextInt(69)) :   getIValueFromRelative(random.nextInt(69)) ));
        ObjectAnimator objectAnimatorx = ObjectAnimator.ofFloat(animImage, "x", x , x+tmpx);
        long time = (long)(duration/1.2f);
        objectAnimatorx.setDuration(time);
        objectAnimatorx.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorx);
        ObjectAnimator objectAnimatory = ObjectAnimator.ofFloat(animImage, "y", y , y+tmpy);
        objectAnimatory.setDuration(time);
        objectAnimatory.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatory);


        //消失
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha", 255, 0);
        objectAnimator.setDuration(time);
        animatorList.add(objectAnimator);



        //旋转
        ObjectAnimator rotate = ObjectAnimator.ofFloat(animImage, "rotate", 0f,2f,-2f);
        rotate.setDuration(200);
        rotate.setInterpolator(new DecelerateInterpolator());
        //动画无限循环
        rotate.setRepeatCount(-1);
                /*ValueAnimator.INFINITE:无限循环，
                ValueAnimator.RESTART:动画会再次从头开始；
                ValueAnimator.REVERSE:动画会反向播放，同时反向后有正向播放（此时第一次执行为正向）；
                 */
        rotate.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(rotate);
        //放大

        ObjectAnimator scaleA = ObjectAnimator.ofFloat(animImage,"xScale", 1f,1.2f,1f);
        scaleA.setDuration(200);
        scaleA.setInterpolator(new DecelerateInterpolator());
        //动画无限循环
        scaleA.setRepeatCount(-1);
                /*ValueAnimator.INFINITE:无限循环，
                ValueAnimator.RESTART:动画会再次从头开始；
                ValueAnimator.REVERSE:动画会反向播放，同时反向后有正向播放（此时第一次执行为正向）；
                 */
        scaleA.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(scaleA);
        scaleA = ObjectAnimator.ofFloat(animImage,"yScale", 1f,1.2f,1f);
        scaleA.setDuration(200);
        scaleA.setInterpolator(new DecelerateInterpolator());
        //动画无限循环
        scaleA.setRepeatCount(-1);
                /*ValueAnimator.INFINITE:无限循环，
                ValueAnimator.RESTART:动画会再次从头开始；
                ValueAnimator.REVERSE:动画会反向播放，同时反向后有正向播放（此时第一次执行为正向）；
                 */
        scaleA.setRepeatMode(ValueAnimator.REVERSE);
        animatorList.add(scaleA);





        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }


    /**
     * Sets the duration, a linear interpolator and no repeats on the given animator.
     */
    private void setAnim(ObjectAnimator o,long time){
        o.setDuration(time);
        o.setInterpolator(new LinearInterpolator());
        o.setRepeatCount(0);
    }

    /**
     * Returns a fixed value, so every instance of this class has the same hash code.
     */
    @Override
    public int hashCode() {
        return 77437429;
    }


    @Override
    protected void onTouch(float x,float y, long time){
        if(isFirst){
            addAnimImage(x,y,time-startTime);
            addAnimImage1(x,y,time-startTime);

            isFirst = false;
            lastAddTime = time;
            lastAddTime1 = time;
        }
        if(Math.abs(time - lastAddTime) > duration/30){
            addAnimImage(x,y,time-startTime);
            addAnimImage1(x,y,time-startTime);
            lastAddTime = time;
        }
        if(Math.abs(time - lastAddTime1) > duration/69){
            addAnimImage1(x,y,time-startTime);

            lastAddTime1 = time;
        }
    }

    /**
     * Separate timer for the star-only spawns in onTouch.
     */
    long lastAddTime1;


    @Override
    public void onRelease() {
        // Recycling happens only when delCreateObjectRecord returns true, because the arrays are
        // static and other instances may still be drawing from them.
        if(delCreateObjectRecord(CDGiftAnimPart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (Bitmap bitmap : bmpstar) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmpstar.length; i++) {
                bmpstar[i] = null;
            }
        }
    }


}
