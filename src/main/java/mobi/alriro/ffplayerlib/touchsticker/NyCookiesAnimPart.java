/*
 * Drops a cookie image centred on the touch point each time enough touch time has passed, cycling
 * through four asset bitmaps in fixed order. Each cookie flickers in brightness and turns by a
 * random angle over the part's duration. The bitmaps are static and shared, loaded when
 * addCreateObjectRecord returns true and recycled in onRelease when delCreateObjectRecord returns
 * true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class NyCookiesAnimPart extends AbsTouchAnimPart {

    /**
     * Paths are rebuilt with the same four names on every construction, before the record check,
     * so they are set even when no loading happens.
     */
    private static String[] paths = new String[4];
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public NyCookiesAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/ny_cookies/0" + (i + 1) + ".webp";
        }
        if (addCreateObjectRecord(NyCookiesAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    /**
     * minStartTime is relative to startTime, so endTime is raised to cover this cookie's absolute
     * end at startTime + minStartTime + duration.
     */
    private void addAnimImage(float x, float y, long minStartTime) {
        if (bmps == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        // index walks 0, 1, 2, 3 and wraps to 0, so consecutive cookies of one instance use the
        // four images in turn.
        if (index == 0) {
            bitmaps.add(bmps[0]);
            index = 1;
        } else if (index == 1) {
            bitmaps.add(bmps[1]);
            index = 2;
        } else if (index == 2) {
            bitmaps.add(bmps[2]);
            index = 3;
        } else if (index == 3) {
            bitmaps.add(bmps[3]);
            index = 0;
        }
        animImage.setImages(bitmaps);

        long endAnimImageTime = minStartTime + duration;
        if (endTime < startTime + endAnimImageTime) {
            endTime = startTime + endAnimImageTime;
        }
        animImage.setStartTime(minStartTime);
        animImage.setEndTime(endAnimImageTime);
        animImage.setAlpha(255);
        // Width is 85 to 123 relative units, centred on the touch point.
        int width = getIValueFromRelative(85) + getIValueFromRelative(random.nextInt(39));
        int height = Math.round(width / animImage.getWhScale());
        animImage.setX(x - width / 2);
        animImage.setY(y - height / 2);
        animImage.setShowWidth(width);
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        // Brightness steps through the listed values in half the duration, then replays in reverse
        // without end.
        ObjectAnimator objectAnimatorA = ObjectAnimator.ofInt(animImage, "brightness", 66,49, 55, 63, 50, 60, 51, 59,49,66,49);
        objectAnimatorA.setDuration(duration / 2);
        objectAnimatorA.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorA.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimators.add(objectAnimatorA);

        // Rotates from 0 to between 60 and 109 degrees, left or right.
        float angle = random.nextInt(2) == 0 ? (-60-random.nextInt(50)) : (60+random.nextInt(50));

        ObjectAnimator objectAnimatorB = ObjectAnimator.ofFloat(animImage, "rotate", 0,angle);
        objectAnimatorB.setDuration(duration);
        valueAnimators.add(objectAnimatorB);


        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }

    /**
     * Next image slot for the rotation in addAnimImage; starts at 0.
     */
    int index;

    @Override
    public int hashCode() {
        return 692849640;
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared bitmaps only when the record call returns true.
        if (delCreateObjectRecord(NyCookiesAnimPart.class)) {
            for(Bitmap bitmap:bmps){
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++){
                bmps[i]=null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long addTime) {
        if (isFirst) {
            addAnimImage(x, y, addTime - startTime);
            isFirst = false;
            lastAddTime = addTime;
        }
        // With duration 3000, a new cookie needs more than 200 ms since the last one.
        if (Math.abs(addTime - lastAddTime) > duration / 15) {
            addAnimImage(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
    }

}
