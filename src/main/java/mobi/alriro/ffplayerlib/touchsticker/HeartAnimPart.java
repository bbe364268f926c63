/*
 * Bursts of hearts fly out from the touch point in random directions, shrinking and fading as they
 * go. Two heart bitmaps are loaded into a static array shared by all instances when the
 * constructor's record check passes. onTouch emits six hearts per trigger through addAnimImage,
 * which picks an image, sets its timing and size, and appends an AnimImage with width, position
 * and alpha animators to animImages. onRelease recycles both bitmaps when the delete record call
 * allows it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class HeartAnimPart extends AbsTouchAnimPart {

    private static String[] paths =  {
            "touchanim/heart/heart_01.webp",
            "touchanim/heart/heart_02.webp"
    };

    /**
     * Two slots, one for each path; shared by all instances.
     */
    private static Bitmap[] bmps = new Bitmap[2];

    public HeartAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(HeartAnimPart.class)){
            for(int i=0;i<paths.length;i++){
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // Each trigger adds a burst of six hearts: the first touch, then every later gap of more
        // than a quarter duration.
        if(isFirst){
            for(int i=0;i<6;i++){
                addAnimImage(x,y,time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        if(Math.abs(time - lastAddTime) > duration/4){
            for(int i=0;i<6;i++) {
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y, long time) {
        if (null == bmps) return;
        AnimImage animImage = new AnimImage(context);
        // One of the two images is picked at random per heart. Index 0 is drawn 150 relative units
        // wide and index 1 is drawn 100.
        int index = random.nextInt(bmps.length);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmps[index]);
        animImage.setImages(bitmaps);
        long startT = time;
        startT += random.nextInt((int) duration / 4);
        // Lifetime runs from 1.5 to just under 2.5 durations after a start delay of up to a
        // quarter duration. endTime is extended in absolute time to cover it.
        long endT = startT + duration + random.nextInt((int) duration) + duration / 2;
        if(endTime < startTime + endT){
            endTime = startTime + endT;
        }
        long t = endT - startT;
        animImage.setStartTime(startT);
        animImage.setEndTime(endT);
        animImage.setAlpha(255);
        int bw ;
        if(index == 0) {
            bw = getIValueFromRelative(150);
        }else{
            bw = getIValueFromRelative(100);
        }
        int bh = Math.round(bw / animImage.getWhScale());
        animImage.setX(x - bw /2);
        animImage.setY(y - bh /2);
        animImage.setShowWidth(bw);
        List<ValueAnimator> anims = new ArrayList<>();
        // Width shrinks to 10 relative units over the lifetime, so the hearts dwindle as they
        // travel.
        ObjectAnimator sa = ObjectAnimator.ofFloat(animImage, "showWidth", bw, getIValueFromRelative(10));
        setAnim(sa, t);
        anims.add(sa);

        // The angle covers one quadrant, and the two random signs mirror it into any of the four.
        // The distance is 120 plus 0 to 99 relative units. For example, angle 0 with a negative x
        // sign sends the heart straight left by dis.
        int angle = random.nextInt(90);
        int dis = getIValueFromRelative(120) + random.nextInt(getIValueFromRelative(100));
        double dx = Math.cos(Math.toRadians(angle)) * dis * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        double dy = Math.sin(Math.toRadians(angle)) * dis * (random.nextInt(2) == 0 ? -1.0 : 1.0);
        ObjectAnimator xa = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() + Math.round(dx));
        setAnim(xa, t);
        anims.add(xa);
        ObjectAnimator ya = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + Math.round(dy));
        setAnim(ya, t);
        anims.add(ya);
        // Fades from 220 to fully transparent across t.
        ObjectAnimator aa = ObjectAnimator.ofInt(animImage, "alpha", 220, 0);
        setAnim(aa, t);
        anims.add(aa);

        animImage.setAnimators(anims);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        // Decelerate makes every property change fast at first and slow near the end.
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }


    @Override
    public int hashCode() {
        // Hash of a fixed string, identical for all instances.
        return "heart".hashCode();
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HeartAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for(int i=0;i<bmps.length;i++)
                bmps[i] = null;
        }
    }
}
