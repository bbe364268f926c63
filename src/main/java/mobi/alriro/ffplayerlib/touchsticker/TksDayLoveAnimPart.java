/*
 * Spawns tinted sprites at touch points. On the first touch, and on every later touch whose time
 * differs from the last spawn, onTouch calls addAnimImage twice. Each call builds an AnimImage
 * from one of two shared bitmaps, with a random tint from colors, a small position jitter, a
 * fade-out, a brief tilt and a growing scale. The bitmaps are static: they are loaded when
 * addCreateObjectRecord returns true and recycled in onRelease when delCreateObjectRecord returns
 * true. Each spawn may extend the part's endTime to cover the sprite's life.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class TksDayLoveAnimPart extends AbsTouchAnimPart {
    private  static String[] paths = new String[]{
            "touchanim/tks_day_love/02.webp",
            "touchanim/tks_day_love/03.webp"
    };
    private  static Bitmap[] bmps = new Bitmap[paths.length];
    /**
     * Tints as six-digit RRGGBB hex strings; addAnimImage reads them in two-digit pairs.
     */
    private String[] colors = new String[]{
            "FF6A6A",
            "CD3333",
            "FF3030",
            "CD2626",
            "FF0000",
    };
    public TksDayLoveAnimPart(Context context, long startTime) {
        super(context, startTime);
        if (addCreateObjectRecord(TksDayLoveAnimPart.class)) {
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
        //随机点缀颜色
        int i = random.nextInt(colors.length);
        // Each pair is parsed as base-16 and divided by 255, giving 0 to 1 per channel: "CD3333"
        // becomes about 0.80, 0.20, 0.20.
        animImage.setRGB(
                (float) Integer.valueOf(colors[i].substring(0,2),16) / 255f,
                (float) Integer.valueOf(colors[i].substring(2,4),16) / 255f,
                (float) Integer.valueOf(colors[i].substring(4,6),16) / 255f
        );
        // The lifetime is exactly duration, so the local duration below equals the field.
        long endTime = time + duration;
        if (this.endTime < startTime + endTime) {
            this.endTime = startTime + endTime;
        }
        long duration = endTime - time;
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        //自身尺寸
        int w = getIValueFromRelative(60);
        int h = Math.round(w / animImage.getWhScale());
        //坐标设定
        int ux = random.nextInt(2) == 0 ? -random.nextInt(25) : random.nextInt(25);
        int uy = random.nextInt(2) == 0 ? -random.nextInt(25) : random.nextInt(25);
        animImage.setX(x - w/2 + ux);
        animImage.setY(y - h/2 + uy);
        animImage.setShowWidth(w + random.nextInt(10));

        List<ValueAnimator> animators = new ArrayList<>();
        //透明
        ObjectAnimator anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255, 230, 200, 180, 150, 100, 205, 150, 100, 30, 0);
        // The fade runs over duration - 300 ms, so the sprite is fully transparent 300 ms before
        // it ends: 700 ms of a 1000 ms life.
        setAnim(anim1,duration - 300);
        anim1.setInterpolator(new AccelerateDecelerateInterpolator());
        animators.add(anim1);
        //旋转
        int ro = random.nextInt(2) == 0 ? -random.nextInt(30):random.nextInt(30);
        // Given a single value, the animator reads its start from the current rotate value and
        // tilts to -29..29 degrees. It runs for 50 ms and repeats once, so the tilt settles within
        // about 100 ms.
        ObjectAnimator anim2 =  ObjectAnimator.ofFloat(animImage, "rotate", ro );
        anim2.setDuration(50);
        anim2.setRepeatCount(1);
        anim2.setRepeatMode(ObjectAnimator.RESTART);
        animators.add(anim2);
        //缩放
        ObjectAnimator anim3 =  ObjectAnimator.ofFloat(animImage, "xScale", 1.0f, 1.6f,1.1f,2.1f,2.1f,2.1f,2.1f);
        setAnim(anim3,duration);
        anim3.setInterpolator(new AccelerateDecelerateInterpolator());
        animators.add(anim3);
        ObjectAnimator anim4 =  ObjectAnimator.ofFloat(animImage, "yScale", 1.1f, 1.8f,1.3f,2.3f,2.3f,2.3f,2.3f);
        setAnim(anim4,duration);
        anim4.setInterpolator(new AccelerateDecelerateInterpolator());
        animators.add(anim4);
        animImage.setAnimators(animators);
        animImages.add(animImage);
    }
    private void setAnim(ObjectAnimator objectAnimator,long duration) {
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 2144432278;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TksDayLoveAnimPart.class)) {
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
        if (isFirst) {
            // Two sprites per event; after this block lastAddTime equals time, so the check below
            // does not spawn a second pair.
            for (int i = 0; i < 2; i++) {
                addAnimImage(tx, ty,time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Any change in time since the last spawn triggers another pair, so spawning is limited
        // only by how often touch events arrive.
        if (Math.abs(time - lastAddTime) > 0) {
            for (int i = 0; i < 2; i++) {
                addAnimImage(tx, ty,time - startTime);
            }
            lastAddTime = time;
        }
    }

}
