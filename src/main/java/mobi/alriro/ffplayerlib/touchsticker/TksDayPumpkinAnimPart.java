/*
 * Spawns sprites that fade in and then fade out at touch points, at most one per throttle
 * interval. Each call to addAnimImage picks one of three shared bitmaps, centres it on the touch,
 * and gives it an alpha fade-in and a hold-then-fade-out that together span its life. The bitmaps
 * are static: they are loaded through ImageViewRecycler when addCreateObjectRecord returns true
 * and recycled in onRelease when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

/**南瓜动画
 */

public class TksDayPumpkinAnimPart extends AbsTouchAnimPart {
    /**
     * Filled with touchanim/tks_day_pumpkin/01.png to 03.png by every constructor before any
     * loading.
     */
    private static String[] paths = new String[3];
    private static Bitmap[] bmps = new Bitmap[3];
    public TksDayPumpkinAnimPart(Context context, long startTime) {
        super(context, startTime);
        for (int i = 0; i < paths.length; i++) {
            paths[i] = "touchanim/tks_day_pumpkin/0" + (i + 1) + ".png";
        }
        if (addCreateObjectRecord(TksDayPumpkinAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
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
        // The lifetime is 1.5 times duration, counted from time relative to startTime;
        // this.endTime is absolute, hence the comparison with startTime + endTime.
        long endTime = time + duration + duration / 2;
        if (this.endTime < startTime + endTime) {
            this.endTime = startTime + endTime;
        }
        animImage.setStartTime(time);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        int w = getIValueFromRelative(120);
        int h = Math.round(w / animImage.getWhScale());
        animImage.setX(x - w/2);
        animImage.setY(y - h/2);
        animImage.setShowWidth(w);
        List<ValueAnimator> animators = new ArrayList<>();
        //透明
        ObjectAnimator anim1 =  ObjectAnimator.ofInt(animImage, "alpha", 255,255,255,255,255,255,255,255,255,255, 0);
        setAnim(anim1,endTime - time - 600);
        ObjectAnimator anim2 =  ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        setAnim(anim2,600);
        // The 600 ms fade-in and the fade-out together span exactly the lifetime, endTime - time,
        // and are handed to LinearPlayAnimator as one animator.
        animators.add(new LinearPlayAnimator(anim2,anim1));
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
        return -311888948;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(TksDayPumpkinAnimPart.class)) {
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
        // The first touch spawns at once and sets lastAddTime, so the throttle below does not add
        // a second sprite for the same event.
        if (isFirst) {
            addAnimImage(tx, ty,time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // Later touches spawn only after more than duration / 18 ms: a 1800 duration gives one
        // sprite per 100 ms at most.
        if (Math.abs(time - lastAddTime) > duration / 18) {
            addAnimImage(tx, ty,time - startTime);
            lastAddTime = time;
        }
    }

}
