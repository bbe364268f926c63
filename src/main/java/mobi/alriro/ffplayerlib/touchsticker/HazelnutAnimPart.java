/*
 * Releases one rising, fading, two-frame image per touch step. The frames are loaded through
 * ImageViewRecycler into a static array shared by all instances. onTouch spaces the additions by
 * an eighth of duration. addAnimImage builds each AnimImage with alpha, upward-movement and
 * frame-cycling animators and appends it to animImages. onRelease recycles the frames when the
 * delete record call returns true.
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

public class HazelnutAnimPart extends AbsTouchAnimPart {

    private static String[] paths = {
            "touchanim/hazelnut/01.png",
            "touchanim/hazelnut/02.png",
    };

    /**
     * Sized from paths so each path has a slot, and filled only when the constructor's record
     * check passes.
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public HazelnutAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(HazelnutAnimPart.class)){
            for(int i=0;i<paths.length;i++){
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        if(isFirst){
            addAnimImage(x,y,time - startTime);
            isFirst = false;
            lastAddTime = time;
        }

        // One image each time more than duration/8 has passed; with duration 800, that is one per
        // 100 time units of touch.
        if(Math.abs(time - lastAddTime) > duration / 8){
            addAnimImage(x,y,time - startTime);
            lastAddTime = time;
        }
    }

    private void addAnimImage(float x, float y,long time) {
        if (null == bmps) return;
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmaps = new ArrayList<>();
        for(int i=0;i<bmps.length;i++){
            bitmaps.add(bmps[i]);
        }
        animImage.setImages(bitmaps);
        long startT = time;
        startT += random.nextInt((int) duration / 8);
        // Subtracting (r − 200) adds 200 minus a value from 0 to 99, so each image lives duration
        // plus 101 to 200; with duration 1000, t is 1101 to 1200.
        long endT = startT + duration - (random.nextInt(100) - 200);
        if(endTime < startTime + endT){
            endTime = startTime + endT;
        }
        long t = endT - startT;
        animImage.setStartTime(startT);
        animImage.setEndTime(endT);
        int bw = getIValueFromRelative(143);
        int bh = Math.round(bw * animImage.getWhScale());
        animImage.setX(x - bh /2);
        animImage.setY(y - bw /2);
        animImage.setShowWidth(bh);
        List<ValueAnimator> anims = new ArrayList<>();

        ObjectAnimator aa = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        setAnim(aa, t);
        anims.add(aa);
        // Lifts the image by 300 relative units over its lifetime while alpha falls to 0.
        ObjectAnimator ya = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() - getIValueFromRelative(300));
        setAnim(ya, t);
        anims.add(ya);

        // Counts bmpIndex from 0 up to 2 every 400 and restarts without end, cycling the frames
        // independently of t.
        ObjectAnimator a = ObjectAnimator.ofInt(animImage, "bmpIndex", 0, 2);
        a.setDuration(400);
        a.setInterpolator(new LinearInterpolator());
        a.setRepeatCount(ValueAnimator.INFINITE);
        a.setRepeatMode(ValueAnimator.RESTART);
        anims.add(a);

        animImage.setAnimators(anims);
        animImages.add(animImage);

    }

    private void setAnim(ObjectAnimator anim, long dur) {
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }


    @Override
    public int hashCode() {
        return 482570345;
    }

    @Override
    public void onRelease() {
        if (delCreateObjectRecord(HazelnutAnimPart.class)) {
            for (Bitmap bmp : bmps) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // The slots are cleared but the array is kept, so a later constructor can fill it
            // again.
            for (int i=0;i<bmps.length;i++)
                bmps[i] = null;
        }
    }
}
