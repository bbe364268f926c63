/*
 * Shows a fingerprint stamp where a touch lands, plus a set of marks around the canvas. It reacts
 * only to the first touch of an instance. Bitmaps are kept in two static arrays that all instances
 * share. As in the sibling parts, they are loaded when addCreateObjectRecord returns true and
 * recycled when delCreateObjectRecord returns true. The static isLeft flag carries across calls
 * and instances, so successive instances alternate between the two main stamps.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FingerprintAnimPart extends AbsTouchAnimPart {
    /**
     * The two alternating main stamps; addAnimImage uses index 0 and index 1 directly.
     */
    private static String[] paths = new String[]{
            "touchanim/fingerprint/01.webp",
            "touchanim/fingerprint/07.webp"
    };
    /**
     * Marks scattered by addAnimImage1; the last entry is treated differently from the rest, so
     * its position in this list matters.
     */
    private static String[] paths1 = new String[]{
            "touchanim/fingerprint/02.webp",
            "touchanim/fingerprint/03.webp",
            "touchanim/fingerprint/04.webp",
            "touchanim/fingerprint/05.webp",
            "touchanim/fingerprint/06.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bmps1 = new Bitmap[paths1.length];
    /**
     * Static, so the alternation continues across every instance rather than restarting per
     * instance.
     */
    private static boolean isLeft;


    /**
     * A fixed constant shared by every instance.
     */
    @Override
    public int hashCode() {
        return -427309835;
    }

    @Override
    public void onRelease() {
        // Both arrays are recycled and nulled together, but only when delCreateObjectRecord
        // reports true.
        if(delCreateObjectRecord(FingerprintAnimPart.class)) {
            for (Bitmap bp : bmps) {
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                }
            }
            for (Bitmap bp : bmps1) {
                if (bp != null && !bp.isRecycled()) {
                    bp.recycle();
                }
            }
            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }
            for (int i = 0; i < bmps1.length; i++) {
                bmps1[i] = null;
            }
        }
    }

    public FingerprintAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Both arrays are filled only when addCreateObjectRecord reports true; other instances
        // reuse the shared bitmaps.
        if(addCreateObjectRecord(FingerprintAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for (int i = 0; i < paths1.length; i++) {
                bmps1[i] = getImageFromAssets(paths1[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // Only the first touch does anything; the stamp and the scattered marks appear once, and
        // later moves are ignored.
        if(isFirst){
            addAnimImage(x,y,currentTime-startTime);
            addAnimImage1(x,y,currentTime-startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bmps ==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        // Alternates stamps on each call: when isLeft is set, index 1 is used with a tilt of
        // 350..359 degrees; otherwise index 0 is used with 0..9 degrees.
        if(isLeft){
            isLeft = false;
            images.add(bmps[1]);
            animImage.setImages(images);

            int r = random.nextInt(10)+350;
            animImage.setRotate(r);
        }else {
            isLeft = true;
            images.add(bmps[0]);
            animImage.setImages(images);

            int r = random.nextInt(10);
            animImage.setRotate(r);
        }

        // The sprite starts exactly at the touch with no jitter.
        long st = time;
        long et = st+ duration;
        if(endTime < et+ startTime){
            endTime = et+ startTime;
        }

        long playTime = et - st;

        animImage.setStartTime(st);
        // The sprite's end time is Long.MAX_VALUE rather than et, while the part's endTime is
        // still extended only to et+startTime.
        animImage.setEndTime(Long.MAX_VALUE);

        // Scaled to a relative width of 230 and centred on the touch point.
        int imgW = getIValueFromRelative(230);
        int imgH = Math.round(imgW/animImage.getWhScale());

        animImage.setX(x-imgW/2);
        animImage.setY(y-imgH/2);
        animImage.setShowWidth(imgW);


        List<ValueAnimator> animators = new ArrayList<>();
        // Holds near full opacity, then fades to 0 in the last third of duration.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",255,
                250,240,0);
        setAnim(objectAnimator, playTime);
        animators.add(objectAnimator);


        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void addAnimImage1(float x,float y,long time){
        if(bmps1 ==null){
            return;
        }
        // Adds one sprite per entry in bmps1, so the marks all start at the same moment as the
        // stamp.
        for (int ia = 0; ia < bmps1.length; ia++) {
            AnimImage animImage = new AnimImage(context);
            List<Bitmap> images = new ArrayList<>();
            images.add(bmps1[ia]);
            animImage.setImages(images);

            long st = time;
            long et = st + duration;
            if (endTime < et + startTime) {
                endTime = et + startTime;
            }

            long playTime = et - st;

            animImage.setStartTime(st);
            animImage.setEndTime(Long.MAX_VALUE);

            List<ValueAnimator> animators = new ArrayList<>();
            // The last entry is pinned to the top-left corner at a relative width of 380, and its
            // alpha animator keeps it fully opaque.
            if(ia == bmps1.length-1){
                int imgW = getIValueFromRelative(380);

                animImage.setX(0);
                animImage.setY(0);
                animImage.setShowWidth(imgW);

                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",255,
                        255);
                setAnim(objectAnimator, playTime);
                animators.add(objectAnimator);
            }else{
                int dis = getIValueFromRelative(60);
                // Width is the relative 60 plus 0 to 59 unscaled pixels, so the random part does
                // not scale with the canvas.
                int imgW = dis + random.nextInt(60);
                int imgH = Math.round(imgW/animImage.getWhScale());

                // x is random in [0, canvasWidth-imgW), which keeps the mark horizontally inside
                // the canvas; nextInt needs canvasWidth to exceed imgW.
                animImage.setX(random.nextInt((int)canvasWidth-imgW));
                // The cast binds to canvasHeight before the multiply. y is random within the lower
                // two-thirds, for example canvasHeight 900 gives offsets 0..599-imgH plus 300.
                animImage.setY(random.nextInt((int)canvasHeight*2/3-imgH)+canvasHeight/3f);
                animImage.setShowWidth(imgW);

                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",255,
                        250,240,0);
                setAnim(objectAnimator, playTime);
                animators.add(objectAnimator);
            }


            animImage.setAnimators(animators);

            animImages.add(animImage);
        }
    }

    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(0);
    }
}
