/*
 * Spawns purple flame sprites that rise from each touch point. Two textures are held in a static
 * array shared by every instance. The constructor fills it when addCreateObjectRecord returns
 * true, and onRelease recycles it when delCreateObjectRecord returns true. Each onTouch call with
 * a new timestamp runs addFireAnim twice; each run builds an AnimImage with its own animators for
 * position, width, alpha, rotation and brightness and appends it to animImages. Image times are
 * relative to the part's startTime, while the part's endTime stays absolute and is pushed out to
 * the latest image end.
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

public class PurpleFireAnimPart extends AbsTouchAnimPart{
    /**
     * Shared by all instances; slot n holds the image decoded from paths[n], and only slot 0 is
     * drawn by addFireAnim.
     */
    private static Bitmap[] bmps = new Bitmap[2];
    private static String[] paths = {"touchanim/fire/tex_fire_flame_purple.webp","touchanim/fire/tex_fullscreen_fog.webp"};
    public PurpleFireAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(PurpleFireAnimPart.class)){//if create first time
            for (int n = 0;n<paths.length;n++) {
                // The shared array is locked while each slot is written, since every instance
                // reads the same static slots.
                synchronized (bmps) {
                    bmps[n] = getImageFromAssets(paths[n]);
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The timestamps are longs, so a difference below 1 means the same timestamp; repeated
        // events at one time add no flames.
        if (Math.abs(time - lastAddTime) < 1) {
            return;
        }

        // Two flames per accepted touch, each with its own random delay, lifetime and path.
        for(int i = 0;i<2;i++){
            addFireAnim(x,y,time - startTime);
        }
        lastAddTime = time;
    }

    private void addFireAnim(float x, float y,final long time) {
        if(bmps == null) return;
        AnimImage image = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bmps[0]);
        image.setImages(bitmapList);

        // The start is delayed 0 to 99 after the touch. With duration 1000, endTime - startTime
        // lies between 1000 and 2999, so each flame gets its own showTime.
        final long startTime = time + random.nextInt(100);
        final long endTime = startTime + duration + random.nextInt((int) duration * 2);
        // This.endTime is absolute but endTime here is relative, so it is shifted by
        // this.startTime before comparing; the part's end only ever grows.
        if(this.endTime < this.startTime+ endTime){
            this.endTime = this.startTime + endTime;
        }
        long showTime = endTime - startTime;
        image.setStartTime(startTime);
        image.setEndTime(endTime);
        image.setAlpha(255);
        // The sprite is centred on the touch point, with its height derived from the width and the
        // image's width-to-height scale.
        int width = getIValueFromRelative(100);
        int newHeight = Math.round(width / image.getWhScale());
        image.setX(x - width/2);
        image.setY(y - newHeight/2);
        image.setShowWidth( width);


        List<ValueAnimator> arrayList = new ArrayList<ValueAnimator>();
        int ra = random.nextInt(10);

        int movePx = getIValueFromRelative(500);
        int extraPx = random.nextInt(movePx);
        // An angle of 80 to 89 degrees keeps the motion near vertical: at 85 degrees and distance
        // 600 the offsets are about 52 across and 598 up, and signx sends the small sideways drift
        // left or right at random.
        int angle = 80 + ra;
        double translateXDouble = (movePx + extraPx) * Math.cos(Math.toRadians(angle));
        double translateYDouble = (movePx + extraPx) * Math.sin(Math.toRadians(angle));

        double signx = random.nextInt(2) == 0 ? -1 : 1;

        long translateX = Math.round(translateXDouble * signx);
        long translateY = Math.round(translateYDouble);

        ObjectAnimator ga = ObjectAnimator.ofFloat(image, "x", image.getX(), image.getX() + translateX);
        ga.setDuration(showTime);
        ga.setInterpolator(new LinearInterpolator());
        ga.setRepeatCount(0);
        arrayList.add(ga);

        // Subtracting translateY moves the flame up the screen, and AccelerateInterpolator makes
        // it rise faster as it goes.
        ObjectAnimator gy = ObjectAnimator.ofFloat(image, "y", image.getY(), image.getY() - translateY);
        gy.setDuration(showTime);
        gy.setInterpolator(new AccelerateInterpolator());
        gy.setRepeatCount(0);
        arrayList.add(gy);

        // The width grows by 10 over the first quarter of the lifetime only.
        ObjectAnimator tw = ObjectAnimator.ofFloat(image, "showWidth", width-10, width);
        tw.setDuration(showTime/4);
        tw.setInterpolator(new LinearInterpolator());
        tw.setRepeatCount(0);
        arrayList.add(tw);

        ObjectAnimator ta = ObjectAnimator.ofInt(image, "alpha", 250, 0);
        setAnim(ta,showTime);
        arrayList.add(ta);

        ObjectAnimator tr = ObjectAnimator.ofFloat(image, "rotate", 0,360 + random.nextInt(600));
        tr.setDuration(showTime);
        tr.setInterpolator(new DecelerateInterpolator());
        // A repeat count of 1 plays the spin a second time after the first pass.
        tr.setRepeatCount(1);
        arrayList.add(tr);

        // Brightness fades from 90 to either 0 or 20, picked at random per flame.
        ObjectAnimator tc = ObjectAnimator.ofInt(image, "brightness", 90,random.nextInt(2) == 0 ? 0 : 20);
        tc.setDuration(showTime);
        tc.setInterpolator(new DecelerateInterpolator());
        tc.setRepeatCount(0);
        arrayList.add(tc);

        image.setAnimators(arrayList);
        animImages.add(image);
    }
    private void setAnim(ObjectAnimator ta,long du) {
        ta.setDuration(du);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed constant, so every instance has the same hash code whatever its state.
        return -1175434250;
    }

    @Override
    public void onRelease() {
        // The shared textures are recycled and every slot is cleared only when
        // delCreateObjectRecord returns true.
        if(delCreateObjectRecord(PurpleFireAnimPart.class)){
            for (Bitmap bmp:bmps){
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }
}
