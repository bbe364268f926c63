/*
 * Emits tinted particle sprites at the touch point that swell, drift to a random nearby spot and
 * come halfway back while fading and dimming. One static bitmap is shared by all instances, loaded
 * when addCreateObjectRecord returns true and recycled in onRelease when delCreateObjectRecord
 * returns true. onTouch adds a particle whenever more than a sixtieth of duration has passed since
 * the last one.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ParticleTextureAnimPart extends AbsTouchAnimPart {
    private static Bitmap bmp;
    //particle
    private String[] colors = new String[]{"FF76D8", "FF00EC","00EEFF","2800FF","8600FF"};
    public ParticleTextureAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(ParticleTextureAnimPart.class)) {
            bmp = getImageFromAssets("touchanim/particle/01.webp");
        }
    }
    /**
     * Local startTime and endTime shadow the fields and are relative to the part start, while
     * this.endTime is absolute.
     */
    private void addAnimImage(float x, float y, long minStartTime) {
        if (bmp == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bmp);
        animImage.setImages(bitmaps);
        int index = random.nextInt(colors.length);
        animImage.setRGB(Integer.valueOf(colors[index].substring(0, 2), 16) / 255f,Integer.valueOf(colors[index].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[index].substring(4, 6), 16) / 255f);
        // Start is jittered by up to duration/30, and subtracting (nextInt(100) - 200) adds 101 to
        // 200 ms to the end: duration 1500, jitter 10 and draw 40 give start 10, end 1670 and
        // animTime 1660.
        long startTime = minStartTime + random.nextInt((int) (duration / 30));
        long endTime = duration+startTime-(random.nextInt(100)-200);
        if (this.endTime < this.startTime + endTime) {
            this.endTime = this.startTime + endTime;
        }
        long animTime=endTime-startTime;
        animImage.setStartTime(startTime);
        animImage.setEndTime(endTime);
        int random_i = getIValueFromRelative(20);
        // Base width is 43 relative units plus a random amount below 20 units.
        int width = getIValueFromRelative(43) + random.nextInt(random_i);
        int height = Math.round(width / animImage.getWhScale());
        animImage.setX(x);
        animImage.setY(y);
        animImage.setShowWidth(width);
        List<ValueAnimator> valueAnimators = new ArrayList<>();
        int width2 = getIValueFromRelative(53);
        int width3 = getIValueFromRelative(63);
        // Size grows to width+53, peaks at width+63 and settles back to width+53.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(animImage, "showWidth", width + width2, width + width3, width + width2);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        setAnim(objectAnimator,animTime);
        valueAnimators.add(objectAnimator);
        // The target lies from 100 units back to about 34 units forward on each axis; the third
        // keyframe ends at the midpoint between start and target.
        float toY = animImage.getY() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(135));
        float toX = animImage.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(135));
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), toY, (animImage.getY() + toY) / 2);
        objectAnimatorY.setInterpolator(new DecelerateInterpolator());
        setAnim(objectAnimatorY,animTime);
        valueAnimators.add(objectAnimatorY);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), toX, (animImage.getX() + toX) / 2);
        objectAnimatorX.setInterpolator(new DecelerateInterpolator());
        setAnim(objectAnimatorX,animTime);
        valueAnimators.add(objectAnimatorX);

        // Alpha starts at 205 and fades in steps to 0 by the end of animTime.
        ObjectAnimator objectAnimatorA = ObjectAnimator.ofInt(animImage, "alpha", 205, 150, 150, 70, 50, 30, 5, 0);
        setAnim(objectAnimatorA,animTime);
        objectAnimatorA.setInterpolator(new DecelerateInterpolator());
        valueAnimators.add(objectAnimatorA);

        // Brightness falls from 70 to 0 alongside the fade.
        ObjectAnimator objectAnimatorB = ObjectAnimator.ofInt(animImage, "brightness", 70, 70, 40, 40, 30, 10, 0);
        objectAnimatorB.setDuration(animTime);
        objectAnimatorB.setInterpolator(new DecelerateInterpolator());
        objectAnimatorB.setRepeatCount(0);
        valueAnimators.add(objectAnimatorB);

        animImage.setAnimators(valueAnimators);
        animImages.add(animImage);
    }
    /**
     * Applies the given duration, decelerate easing and a single run; callers pass the particle's
     * animTime, not the part duration.
     */
    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 707828825;
    }

    @Override
    public void onRelease() {
        // Recycles the shared bitmap only when the record call returns true and nulls it, so
        // addAnimImage stops adding particles.
        if (delCreateObjectRecord(ParticleTextureAnimPart.class)) {
            if(bmp!=null&&!bmp.isRecycled()){
                bmp.recycle();
                bmp=null;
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
        // With duration 3000, a particle is added on any touch more than 50 ms after the previous
        // one.
        if (Math.abs(addTime - lastAddTime) > duration / 60) {
            addAnimImage(x, y, addTime - startTime);
            lastAddTime = addTime;
        }
    }

}
