/*
 * Spawns falling leaf sprites at touch points. onTouch throttles how often addAnimImage runs, and
 * each call builds an AnimImage with a random leaf bitmap, a random size and one of seven motion
 * recipes, then queues it in animImages. The nine leaf bitmaps sit in static arrays shared by all
 * instances. The constructor fills them only when addCreateObjectRecord returns true, and
 * onRelease recycles them only when delCreateObjectRecord returns true. Each spawn may push the
 * part's endTime later, so the part lasts until its last leaf finishes.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**树叶
 */

public class TksDayLeafAnimPart extends AbsTouchAnimPart {
    /**
     * Asset paths touchanim/tks_day_leaf/1.webp through 9.webp, rebuilt by every constructor
     * before any bitmap is loaded.
     */
    private static String[] paths = new String[9];
    /**
     * Static, so every instance draws from the same bitmaps; onRelease nulls the slots rather than
     * replacing the array.
     */
    private static Bitmap[] bmps = new Bitmap[9];
    public TksDayLeafAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/tks_day_leaf/" + (i + 1) + ".webp";
        }
        if (addCreateObjectRecord(TksDayLeafAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }
    private void addAnimImage(float x, float y,long time) {
        if (bmps == null){
            return;
        }
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<>();
        imgs.add(bmps[random.nextInt(bmps.length)]);
        animImage.setImages(imgs);
        // time is relative to startTime, and each leaf lives 1.5 times duration: with duration
        // 1000 and time 500 the local endTime is 2000, while this.endTime holds absolute time and
        // so is raised to at least startTime + 2000.
        long endTime = time + duration + duration / 2;
        if (this.endTime < startTime + endTime) {
            this.endTime = startTime + endTime;
        }
        // Shadows the duration field with this leaf's own lifetime, 1500 in the example above, so
        // every animator below spans the whole life of the leaf.
        long duration = endTime - time;
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        int w = getIValueFromRelative(70);
        // Size jitter: the base relative width of 70 is either shrunk by 15 or grown by 10
        // relative units, with equal odds.
        int d =  random.nextInt(2) == 0 ? -getIValueFromRelative(15) : getIValueFromRelative(10);
        w += d;
        // Height follows the image's width-to-height ratio, so the centring below uses the real
        // drawn size.
        int h = Math.round(w / animImage.getWhScale());
        animImage.setX(x - w/2);
        animImage.setY(y - h/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators = new ArrayList<>();

        ObjectAnimator anim1 = null,anim2 = null,anim3 = null,anim4 = null,anim5 = null;
        // Picks one of seven recipes, 0 to 6; every value has a branch, so anim1 and anim3 are set
        // in every case.
        int i = random.nextInt(7);
        Path path = new Path();
        // Offsets are raw pixels: the control point lies 0 to 599 right and 100 to 399 below the
        // touch, and the end point 0 to 599 left and 700 to 1099 below. Later branches push the
        // end further left or down.
        float cx1 = x + random.nextInt(600);
        float cy1 = y + 100 + random.nextInt(300);
        float cx2 = x - random.nextInt(600);
        float cy2 = y + 700 + random.nextInt(400);
        if (i == 0){
            path.moveTo(x, y);
            path.quadTo(cx1, cy1, cx2, cy2);
            anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 100, 255);
            anim3 =  ObjectAnimator.ofFloat(animImage, "rotate", 0,360);
            anim4 =  ObjectAnimator.ofFloat(animImage, "yScale", 0.2f, 1.0f);
        } else if (i == 1){
            path.moveTo(x, y);
            path.quadTo(cx1, cy1, cx2 - 300, cy2);
            anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255);
            anim3 =  ObjectAnimator.ofFloat(animImage, "rotate", 360,0);
            anim4 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 0.2f);
            anim2 =  ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.3f);
            anim5 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.3f);
        } else if (i == 2){
            path.moveTo(x, y);
            path.quadTo(cx1, cy1, cx2 - 500, cy2);
            anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255);
            anim3 =  ObjectAnimator.ofFloat(animImage, "rotate", 150,260);
            anim4 =  ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 0.2f);
            anim2 =  ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.2f);
            anim5 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.2f);
        } else if (i == 3){
            path.moveTo(x, y);
            path.quadTo(cx1, cy1, cx2 - 700, cy2);
            anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255);
            anim3 =  ObjectAnimator.ofFloat(animImage, "rotate", 300,100);
            anim4 =  ObjectAnimator.ofFloat(animImage, "xScale", 0.2f,1,0.2f);
            anim2 =  ObjectAnimator.ofFloat(animImage, "xScale", 1.0f,0.5f,0.5f);
            anim5 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.0f,0.5f,0.5f);
        } else if (i == 4){
            path.moveTo(x, y);
            path.quadTo(cx1, cy1, cx2 - 900, cy2 + 200);
            anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255);
            anim3 =  ObjectAnimator.ofFloat(animImage, "rotate", 0,260);
            anim5 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 0.3f,0.3f);
        } else if (i == 5){
            path.moveTo(x, y);
            path.quadTo(cx1, cy1, cx2 - 300, cy2 + 400);
            anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255, 255,130,100);
            anim3 =  ObjectAnimator.ofFloat(animImage, "rotate", 90,200);
            anim4 =  ObjectAnimator.ofFloat(animImage, "yScale", 0.3f,  1.0f,   0.2f);
            anim5 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.4f);
            anim2 =  ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.4f);
        } else if (i == 6){
            path.moveTo(x, y);
            // Recipe 6 alone uses a cubic curve, with its own random control points, instead of
            // the shared quadratic points.
            path.cubicTo(
                    x - random.nextInt(100), y + 400 + random.nextInt(300),
                    x + random.nextInt(300), y + 300 + random.nextInt(400),
                    x - random.nextInt(300), y + 700 + random.nextInt(400));
            anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255, 200);
            anim3 =  ObjectAnimator.ofFloat(animImage, "rotate", 0,300);
            anim4 =  ObjectAnimator.ofFloat(animImage, "xScale", 0.2f,  1.0f,   0.2f);
            anim5 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.0f, 1.4f);
            anim2 =  ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.4f);
        }
        // The scale pair is added only when both exist (recipes 1, 2, 3, 5 and 6). The accelerate
        // interpolators come after setAnim because setAnim resets the interpolator to linear.
        if (anim2 != null && anim5 != null){
            setAnim(anim2,duration);
            setAnim(anim5,duration);
            anim2.setInterpolator(new AccelerateInterpolator());
            anim5.setInterpolator(new AccelerateInterpolator());
            animators.add(anim2);
            animators.add(anim5);
        }
        if (anim1 != null){
            setAnim(anim1,duration);
            anim1.setInterpolator(new LinearInterpolator());
            animators.add(anim1);
        }
        if (anim3 != null){
            // The spin period falls between duration - 200 and duration - 1 ms (1300 to 1499 for a
            // 1500 lifetime), so leaves spawned together drift out of phase. Infinite RESTART
            // repeats keep them spinning until the image ends.
            long t = duration-200 + random.nextInt(Math.round(200));
            setAnim(anim3,t);
            anim3.setInterpolator(new LinearInterpolator());
            anim3.setRepeatCount(-1);
            anim3.setRepeatMode(ObjectAnimator.RESTART);
            animators.add(anim3);
        }
        // REVERSE repeating makes this scale swing back and forth for the whole life of the leaf;
        // recipe 4 has no anim4.
        if (anim4 != null){
            setAnim(anim4,duration);
            anim4.setInterpolator(new LinearInterpolator());
            anim4.setRepeatCount(-1);
            anim4.setRepeatMode(ObjectAnimator.REVERSE);
            animators.add(anim4);
        }
        // Animates a distance from 0 to the curve's length over the lifetime. The listener turns
        // each distance into a point on the path, overwriting the X and Y set above on every
        // frame.
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);
        final ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        setAnim(animator, duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 取路径上当前距离处的坐标
                float[] pos = new float[2];
                pathMeasure.getPosTan(value, pos, null);
                animImage.setX(pos[0]);
                animImage.setY(pos[1]);
            }
        });
        animators.add(animator);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
    /**
     * Resets the interpolator to linear and turns off repeats, so callers must set any other
     * interpolator or repeat mode after calling it.
     */
    private void setAnim(ValueAnimator objectAnimator,long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }
    /**
     * Scales a value given against a 1080 reference to the canvas: a canvasHeight of 1920 turns
     * 540 into 960.
     */
    public float getFHeightFromRelative(float percentH) {
        return canvasHeight * (percentH / 1080);
    }
    /**
     * Same 1080-reference scaling as getFHeightFromRelative, but against canvasWidth.
     */
    public float getFWidthFromRelative(float percentW) {
        return canvasWidth * (percentW / 1080);
    }

    @Override
    public int hashCode() {
        return 958438530;
    }

    @Override
    public void onRelease() {
        // The bitmaps are shared, so they are recycled only when delCreateObjectRecord returns
        // true for this class; the null check skips slots that never loaded.
        if (delCreateObjectRecord(TksDayLeafAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
        }
    }

    @Override
    protected void onTouch(float tx, float ty, long time) {
        // The first touch spawns at once and sets lastAddTime, so the throttle check below sees a
        // zero gap and does not spawn a second leaf.
        if (isFirst) {
            addAnimImage(tx, ty,time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Later touches spawn only after more than duration / 180 ms since the last spawn: a 1800
        // duration gives a 10 ms gap.
        if (Math.abs(time - lastAddTime) > duration / 180) {
            addAnimImage(tx, ty,time - startTime);
            lastAddTime = time;
        }
    }

}
