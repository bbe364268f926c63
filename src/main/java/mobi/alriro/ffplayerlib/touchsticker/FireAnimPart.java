/*
 * Spawns flame particles that shoot upward from the touch point with spin, fade and dimming. Every
 * touch at least 1 ms after the previous spawn adds two particles. The flame and fog bitmaps are
 * static and shared by all instances. They are loaded when addCreateObjectRecord returns true and
 * recycled when delCreateObjectRecord returns true. addFireAnim uses only the first of the two
 * bitmaps, and it extends the inherited endTime and animImages just as the other parts do.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FireAnimPart extends AbsTouchAnimPart {
    private static String[] paths = new String[]{
            "touchanim/fire/tex_fire_flame.webp",
            "touchanim/fire/tex_fullscreen_fog.webp"
    };
    /**
     * Static and shared; index 0 is the flame drawn by addFireAnim.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private PointF lastPoint;


    /**
     * Constant hash shared by every instance.
     */
    @Override
    public int hashCode() {
        return 3143222;
    }

    @Override
    public void onRelease() {
        // Recycling is gated on delCreateObjectRecord reporting true, so the shared bitmaps
        // survive while it reports false.
        if(delCreateObjectRecord(FireAnimPart.class)) {
            for (Bitmap bp : bmps) {
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    public FireAnimPart(Context context, long startTime) {
        super(context, startTime);
        lastPoint = new PointF();
        // Loading is gated on addCreateObjectRecord reporting true, otherwise the static bitmaps
        // already present are reused.
        if(addCreateObjectRecord(FireAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i] = getImageFromAssets(paths[i]);
                }
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // Because lastAddTime is compared with >= 1, nearly every touch sample spawns a pair of
        // particles.
        if(Math.abs(currentTime -lastAddTime) >= 1){
            for(int i=0;i<2;i++) {
                addFireAnim(x, y, currentTime - startTime);
            }
            lastAddTime = currentTime;
        }
    }

    /**
     * Used only for the alpha fade, which slows down toward the end.
     */
    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    /**
     * The parameter startTime is relative and hides the field, so the field is reached as
     * this.startTime when converting to absolute time.
     */
    private void addFireAnim(float x,float y,long startTime){
        if(bmps ==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        images.add(bmps[0]);
        animImage.setImages(images);
        // Start is jittered by 0..99 ms. The end adds 0 to 2*duration-1 ms more, so the lifetime
        // falls in [duration, 3*duration).
        long st = startTime+random.nextInt(100);
        long et = st+ duration+random.nextInt((int) duration *2);
        if(endTime < et+ this.startTime){
            endTime = et+ this.startTime;
        }
        long playTime = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);
        animImage.setAlpha(255);
        // Relative width 100, centred on the touch point.
        int imgSizeW=getIValueFromRelative(100);
        int imgSizeH=Math.round(imgSizeW/animImage.getWhScale());
        animImage.setX(x-imgSizeW/2);
        animImage.setY(y-imgSizeH/2);
        animImage.setShowWidth(imgSizeW);

        List<ValueAnimator> animators = new ArrayList<>();
        int l1=10;
        // Travel length l lies in [l2, 2*l2) and the angle r in 80..89 degrees from horizontal, so
        // the motion is mostly upward.
        int l2=getIValueFromRelative(500);
        int ra=random.nextInt(l1);
        int l=l2+random.nextInt(l2);
        double r=80+ra;
        // For example, r = 80 and l = 600 give a ≈ 104 horizontally and b ≈ 591 vertically.
        double a=Math.cos(Math.toRadians(r))*l;
        double b=Math.sin(Math.toRadians(r))*l;
        int fl1=random.nextInt(2);
        // Mirrors the small horizontal component left or right with equal odds.
        double fl1d=fl1==0?-1D:1D;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX()+Math.round(a*fl1d));
        objectAnimator.setDuration(playTime);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
        animators.add(objectAnimator);
        // Moves up by b with an accelerating interpolator, so the particle speeds up as it rises
        // while x moves linearly.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()-Math.round(b));
        objectAnimator1.setDuration(playTime);
        objectAnimator1.setInterpolator(new AccelerateInterpolator());
        objectAnimator1.setRepeatCount(0);
        animators.add(objectAnimator1);

        // Grows from 10 px narrower to full width during the first quarter of the lifetime.
        ObjectAnimator objectAnimator5 = ObjectAnimator.ofFloat(animImage,"showWidth",imgSizeW-10,imgSizeW);
        objectAnimator5.setDuration(playTime/4);
        objectAnimator5.setInterpolator(new LinearInterpolator());
        objectAnimator5.setRepeatCount(0);
        animators.add(objectAnimator5);

        ObjectAnimator objectAnimator6 = ObjectAnimator.ofInt(animImage,"alpha",250,0);
        setAnim(objectAnimator6, playTime);
        animators.add(objectAnimator6);

        int fl3=random.nextInt(600);
        // Total spin is 360 to 959 degrees, easing out. The repeat count of 1 makes the spin
        // animator play twice.
        float ro=360+fl3;

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(animImage,"rotate",0,ro);
        objectAnimator2.setDuration(playTime);
        objectAnimator2.setInterpolator(new DecelerateInterpolator());
        objectAnimator2.setRepeatCount(1);
        animators.add(objectAnimator2);

        // Brightness drops from 90 to either 0 or 20, chosen with equal odds.
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofInt(animImage,"brightness",90,random.nextInt(2)==0?0:20);
        objectAnimator3.setDuration(playTime);
        objectAnimator3.setInterpolator(new DecelerateInterpolator());
        objectAnimator3.setRepeatCount(0);
        animators.add(objectAnimator3);

        animImage.setAnimators(animators);

        animImages.add(animImage);
    }
}
