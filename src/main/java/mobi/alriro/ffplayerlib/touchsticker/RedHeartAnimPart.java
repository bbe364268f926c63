/*
 * Emits bursts of red heart sprites that scatter outward from the touch point while shrinking and
 * fading. One heart bitmap is held in a static field shared by all instances. The constructor
 * decodes it when addCreateObjectRecord returns true, and onRelease recycles it when
 * delCreateObjectRecord returns true. Each burst calls addAnimImage six times; each call builds an
 * AnimImage with linear width, position and alpha animators and appends it to animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class RedHeartAnimPart extends AbsTouchAnimPart{
    private static Bitmap bmp;
    public RedHeartAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(RedHeartAnimPart.class)){//if create first time
            bmp = getImageFromAssets("touchanim/heart/heart_red.webp");
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch emits a burst at once and sets lastAddTime, so the interval check below
        // fails within the same call.
        if(isFirst){
            int maxCount = 6;
            for(int i = 0;i<maxCount;i++){
                addAnimImage(x,y,time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }

        // Later bursts need more than duration/4 since the last one; with duration 1000 that is
        // over 250 between bursts.
        if (Math.abs(time - lastAddTime) > duration/4) {
            int maxCount = 6;
            for(int i = 0;i<maxCount;i++){
                addAnimImage(x,y,time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y,long time) {
        if(bmp == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bmp);
        image.setImages(bitmapList);

        // With duration 1000, a heart starts 0 to 249 after the touch and lives 1500 to 2499,
        // since endTime adds duration, duration/2 and a random 0 to 999.
        final long startTime = time + random.nextInt((int) duration/4);
        final long endTime = startTime + duration + random.nextInt((int) duration) + duration/2;
        // The relative end is shifted by this.startTime so the part's absolute end covers the
        // latest heart.
        if(this.endTime < this.startTime+endTime){
            this.endTime = this.startTime + endTime;
        }
        long showTime = endTime - startTime;
        image.setStartTime(startTime);
        image.setEndTime(endTime);
        image.setAlpha(255);
        int width = getIValueFromRelative(100);
        int newHeight = Math.round(width/image.getWhScale());
        image.setX(x - width/2);
        image.setY(y - newHeight/2);
        image.setShowWidth( width);

        List<ValueAnimator> arrayList = new ArrayList<ValueAnimator>();

        // The width shrinks from 100 to 10 relative units across the whole lifetime.
        ObjectAnimator ts = ObjectAnimator.ofFloat(image, "showWidth", width, getIValueFromRelative(10));
        setAnim(ts,showTime);
        arrayList.add(ts);
        // An angle of 0 to 89 degrees, with independent random signs for x and y, sends the heart
        // into any of the four quadrants. The distance runs from 120 up to below 220 relative
        // units.
        int angle = random.nextInt(90);
        int rx = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
        double translateXDouble = rx * Math.cos(Math.toRadians(angle));
        double translateYDouble = rx * Math.sin(Math.toRadians(angle));

        double signx = random.nextInt(2) == 0 ? -1 : 1;
        double signy = random.nextInt(2) != 0 ? 1 : -1;

        float translateX = Math.round(translateXDouble * signx);
        float translateY = Math.round(translateYDouble * signy);

        ObjectAnimator gx = ObjectAnimator.ofFloat(image, "x", image.getX(), image.getX() + translateX);
        setAnim(gx,showTime);
        arrayList.add(gx);

        ObjectAnimator gy = ObjectAnimator.ofFloat(image, "y", image.getY(), image.getY() + translateY);
        setAnim(gy,showTime);
        arrayList.add(gy);

        // Alpha runs linearly from 220 down to 0, though setAlpha(255) is the value before the
        // animators run.
        ObjectAnimator ta = ObjectAnimator.ofInt(image, "alpha", 220, 0);
        setAnim(ta,showTime);
        arrayList.add(ta);

        image.setAnimators(arrayList);
        animImages.add(image);
    }

    private void setAnim(ObjectAnimator ta,long du) {
        ta.setDuration(du);
        ta.setInterpolator(new LinearInterpolator());
        ta.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed constant, so every instance has the same hash code whatever its state.
        return 1135068953;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(RedHeartAnimPart.class)) {
            if(bmp != null && !bmp.isRecycled()){
                bmp.recycle();
                bmp = null;
            }
        }
    }
}
