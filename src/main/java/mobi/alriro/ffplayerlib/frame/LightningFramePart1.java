/*
 * Shows a touch-triggered lightning effect over video. The constructor fills a static bitmap array
 * shared by every instance with three bolt images from assets and one generated translucent white
 * flash; loading and recycling only go ahead when `addCreateObjectRecord` or
 * `delCreateObjectRecord` returns true. Each `onTouch` may queue `AnimImage` objects into
 * `animImages`: two bolts and two flashes on the first touch, then the same again whenever more
 * than a third of `duration` has passed since the last batch. Every queued image gets a random
 * start delay and a short alpha pulse.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class LightningFramePart1 extends AbsTouchAnimPart {
    private static String[] paths = {
            "frame/lightning/lightning_1.png",
            "frame/lightning/lightning_2.png",
            "frame/lightning/lightning_3.png",
    };
    /**
     * Makes the first touch always spawn a batch, whatever `lastAddTime` holds.
     */
    private boolean isFirst=true;

    // the last slot holds a generated full-screen translucent white flash
    private static Bitmap[] bmps = new Bitmap[paths.length + 1];

    public LightningFramePart1(Context cxt, long startTm) {
        super(cxt, startTm);
        Log.e("TAG"," inde1xss-11111");
        // When this returns false the constructor loads nothing and leaves the static array as it
        // is.
        if (!addCreateObjectRecord(LightningFramePart1.class))
            return;
        for (int i = 0; i < paths.length; i++) {
            bmps[i] = getImageFromAssets(paths[i]);
        }
        // 1920 × 1080 pixels, all set to white with alpha 150 of 255, laid out as a 1080-wide by
        // 1920-tall portrait bitmap.
        int[] cs = new int[1920 * 1080];
        int a = 150;
        for (int i = 0; i < cs.length; i++) {
            cs[i] = Color.argb(a, 255, 255, 255);
        }
        Bitmap bmp = Bitmap.createBitmap(cs, 1080, 1920, Bitmap.Config.ARGB_8888);
        bmps[paths.length] = bmp;
        Log.e("TAG"," inde1xss-22222");
    }

    public float getFHeightFromRelative(float v) {
        return canvasHeight * (v / 1080.0f);
    }

    public float getFWidthFromRelative(float v) {
        return canvasWidth * (v / 1080.0f);
    }

    public float getIHeightFromRelative(float v) {
        return canvasHeight * (v / 1080.0f);
    }

    public int getIWidthFromRelative(float v) {
        return Math.round(canvasWidth * (v / 1080.0f));
    }

    @Override
    public int hashCode() {
        return 1024530614;
    }

    /**
     * Recycles the shared bitmaps and nulls their slots, so the add methods skip until a later
     * constructor reloads them.
     */
    @Override
    public void onRelease() {
        if (!delCreateObjectRecord(LightningFramePart1.class))
            return;
        for (Bitmap bmp : bmps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        for (int i = 0; i < bmps.length; i++) {
            bmps[i] = null;
        }

    }

    /**
     * Remembers the last bolt index, so the next pick can reroll once to avoid repeating it.
     */
    int lastIndex = -1;

    @Override
    public void onTouch(float x, float y, long tm) {

        Log.e("TAG"," inde1xss0000");
        if (isFirst) {
            for(int i = 0;i < 2; i++){
                Log.e("TAG"," inde1xss1111");
                // Start times are passed relative to `startTime`, not as the raw touch time.
                addAnimImage(tm - startTime);
                addAnimLightning(tm - startTime);
            }
            isFirst = false;
            lastAddTime = tm;
        }
        // On the first touch `lastAddTime` was just set to `tm`, so the difference is 0 and no
        // second batch is added; with `duration` 900, a new batch comes only once more than 300
        // has passed.
        if (Math.abs(tm-lastAddTime) > duration / 3) {
            for(int i = 0;i < 2; i++){
                Log.e("TAG"," inde1xss2222");
                addAnimImage(tm - startTime);
                addAnimLightning(tm - startTime);
            }
            lastAddTime = tm;
        }

    }
    private long lastAddTime;


    private void addAnimImage(long beginTm){
        if(bmps == null){
            return;
        }
        AnimImage anim = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<Bitmap>();
        // The bound `bmps.length - 1` gives 0 to 2, keeping the flash in slot 3 out of the bolt
        // pick.
        int index = random.nextInt(bmps.length - 1);
        // Only one reroll is made, so the same bolt can still appear twice in a row.
        if(index == lastIndex){
            index = random.nextInt(bmps.length - 1);
        }
        lastIndex = index;
        // A slot is null or recycled after `onRelease`; in that case nothing is added.
        if(bmps[index] == null ||  bmps[index].isRecycled()){
            return;
        }
        Log.e("TAG"," index="+index);
        bmpList.add(bmps[index]);
        anim.setImages(bmpList);

        // The cast applies to `duration` before halving, so `duration` 1000 gives a delay of 0 to
        // 499 and an end time 1000 after that; a `duration` below 2 makes the bound 0, which
        // `nextInt` rejects.
        long beginTime = beginTm + random.nextInt((int) duration / 2);
        anim.setStartTime(beginTime);
        anim.setEndTime(beginTime + duration);
        long left = duration;
        float eX = 0;
        float eY = 0;
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
        // The display width is 2.5 times the bitmap's own width.
        int showW = Math.round(bmpList.get(0).getWidth() * 2.5f);
        // Each bolt image has its own fixed offset: index 0 at (0,0), index 1 at (200,0), index 2
        // at (500,100).
        if(index == 0){
            eX = 0;
            eY = 0;
        }else if(index == 1){
            eX = 200;
            eY = 0;
        }else if(index == 2){
            eX = 500;
            eY = 100;
        }

        anim.setShowWidth(showW);
        anim.setX(eX);
        anim.setY(eY);

        // Over 100 the alpha rises from 0 to 255 in the first sixth, holds, then drops back to 0
        // in the last sixth.
        ObjectAnimator aAnim = ObjectAnimator.ofInt(anim, "alpha", 0, 255,255,255,255,255,0);
        setAnim(aAnim,100);
        // Set after `setAnim`, so it replaces the accelerate-decelerate interpolator installed
        // there.
        aAnim.setInterpolator(new LinearInterpolator());
        anims.add(aAnim);

        anim.setAlpha(255);
        anim.setAnimators(anims);
        animImages.add(anim);
    }

    private void addAnimLightning(long beginTm){
        if(bmps == null){
            return;
        }
        AnimImage anim = new AnimImage(context);
        List<Bitmap> bmpList = new ArrayList<Bitmap>();
        // Always slot 3, the generated white flash.
        int index = 3;
        if(bmps[index] == null ||  bmps[index].isRecycled()){
            return;
        }
        Log.e("TAG"," index="+index);
        bmpList.add(bmps[index]);
        anim.setImages(bmpList);

        long beginTime = beginTm + random.nextInt((int) duration / 2);
        anim.setStartTime(beginTime);
        anim.setEndTime(beginTime + duration);
        float eX = 0;
        float eY = 0;
        List<ValueAnimator> anims = new ArrayList<ValueAnimator>();
        int showW = Math.round(bmpList.get(0).getWidth() * 2.5f);


        anim.setShowWidth(showW);
        anim.setX(eX);
        anim.setY(eY);

        ObjectAnimator aAnim = ObjectAnimator.ofInt(anim, "alpha", 0, 255,255,255,255,255,0);
        setAnim(aAnim,100);
        aAnim.setInterpolator(new LinearInterpolator());
        anims.add(aAnim);

        anim.setAlpha(255);
        anim.setAnimators(anims);
        animImages.add(anim);
    }

    private void setAnim(ValueAnimator anim,long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatCount(0);

    }
}
