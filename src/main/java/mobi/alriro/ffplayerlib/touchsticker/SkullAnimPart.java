/*
 * Spawns skull sprites near the touch point that flicker, scale up and wander along a multi-point
 * path. The skull bitmap is a static field shared by all instances. The constructor decodes it
 * when addCreateObjectRecord returns true, and onRelease recycles it when delCreateObjectRecord
 * returns true. onTouch adds one skull on the first touch and then one per gap longer than
 * duration/4. Each skull is an AnimImage with keyframed alpha, brightness, scale and position
 * animators, appended to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SkullAnimPart extends AbsTouchAnimPart{
    private static Bitmap bitmap;
    public SkullAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(SkullAnimPart.class)) {//if create first time
            bitmap = getImageFromAssets("touchanim/skull/01.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds a skull and sets lastAddTime, so the interval check below fails
        // within the same call.
        if(isFirst){
            int maxCount = 1;
            for(int i = 0;i<maxCount;i++){
                addAnimImage(x,y,time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        if (Math.abs(time - lastAddTime) > duration/4) {
            int maxCount = 1;
            for(int i = 0;i<maxCount;i++){
                addAnimImage(x,y,time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y,long time) {
        if(bitmap == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bitmap);
        image.setImages(bitmapList);

        // With duration 1000, the start is delayed 0 to 249 and the lifetime runs 1500 to 2499.
        final long startTime = time + random.nextInt((int) duration/4);
        final long endTime = startTime + duration + random.nextInt((int) duration) + duration/2;
        // The relative end is shifted by this.startTime so the part's absolute end covers the
        // latest skull.
        if(this.endTime < this.startTime+endTime){
            this.endTime = this.startTime + endTime;
        }
        long showTime = endTime - startTime;
        image.setStartTime(startTime);
        image.setEndTime(endTime);
        image.setAlpha(255);
        int width = getIValueFromRelative(55);
        int newHeight = Math.round(width/image.getWhScale());
        // The starting position is jittered by up to 119 each way on both axes, in raw units
        // rather than through getIValueFromRelative.
        image.setX(x - width/2 + (random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120)));
        image.setY(y - newHeight/2 + (random.nextInt(2) == 0 ? -random.nextInt(120) : random.nextInt(120)));
        image.setShowWidth( width);



        List<ValueAnimator> arrayList = new ArrayList<ValueAnimator>();

        // Uneven alpha keyframes make the skull flicker before it fades to 0 at the end of
        // showTime.
        ObjectAnimator ts = ObjectAnimator.ofInt(image, "alpha", 230, 210, 150, 180, 100, 200, 180, 150, 100, 50, 10, 0);
        setAnim(ts,showTime);
        arrayList.add(ts);

        // No interpolator is set here, so the ValueAnimator default applies. Brightness alternates
        // between 70 and 50, then drops through 10 to 0.
        ts = ObjectAnimator.ofInt(image, "brightness", 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 70, 50, 10, 0);
        ts.setDuration(showTime);
        arrayList.add(ts);

        // The scale animators run for duration, not showTime, so growth from 3 to 5 ends before
        // the skull's lifetime, which is at least 1.5 times duration.
        ts = ObjectAnimator.ofFloat(image, "xScale", 3, 5);
        ts.setInterpolator(new DecelerateInterpolator());
        setAnim(ts,duration);
        arrayList.add(ts);
        ts = ObjectAnimator.ofFloat(image, "yScale", 3, 5);
        ts.setInterpolator(new DecelerateInterpolator());
        setAnim(ts,duration);
        arrayList.add(ts);

        int maxAngle = getIValueFromRelative(180);
        int angle = random.nextInt(maxAngle);
        int rx = getIValueFromRelative(50);
        // The radius is rx plus an offset: either a negative value down to one less than the
        // relative 60, or a positive value below the relative 50.
        int rx2 = random.nextInt(2) == 0 ? -random.nextInt(getIValueFromRelative(60)) : random.nextInt(getIValueFromRelative(50));
        double translateXDouble = (rx + rx2) * Math.cos(Math.toRadians(angle));
        double translateYDouble = (rx + rx2) * Math.sin(Math.toRadians(angle));

        // Random signs on each axis let the drift point into any quadrant.
        double signx = random.nextInt(2) == 0 ? -1 : 1;
        double signy = random.nextInt(2) != 0 ? 1 : -1;

        double translateX = translateXDouble * signx;
        double translateY = translateYDouble * signy;

        // The x keyframes swing out to translateX, back to a third, out to two thirds, then settle
        // at a sixth, so the skull sways sideways.
        ts = ObjectAnimator.ofFloat(image, "x", image.getX(), image.getX() + Math.round(translateX), image.getX() + Math.round(translateX / 3), image.getX() + Math.round(translateX / 1.5), image.getX() + Math.round(translateX / 6));
        ts.setInterpolator(new LinearInterpolator());
        setAnim(ts,showTime);
        arrayList.add(ts);

        // The y keyframes reach translateY, then twice that, hold there for one segment, then
        // return to 1/1.6 and finally 1/6 of it.
        ts = ObjectAnimator.ofFloat(image, "y", image.getY(), image.getY() + Math.round(translateY), image.getY() + Math.round(translateY * 2), image.getY() + Math.round(translateY * 2), image.getY() + Math.round(translateY / 1.6), image.getY() + Math.round(translateY / 6));
        ts.setInterpolator(new LinearInterpolator());
        setAnim(ts,showTime);
        arrayList.add(ts);

        image.setAnimators(arrayList);
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator ta,long du) {
        ta.setDuration(du);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed constant, so every instance has the same hash code whatever its state.
        return 143132673;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(SkullAnimPart.class)){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
