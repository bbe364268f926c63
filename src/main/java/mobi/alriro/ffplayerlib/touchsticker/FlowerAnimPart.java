/*
 * Drops a randomly chosen flower image at each touch point, at most one per 100 ms after the first
 * touch. Each flower fades in over 600 ms, holds, then fades out. The static bitmap array is
 * shared by all instances; it is filled when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord returns true. Sprites extend the inherited endTime and are appended to
 * animImages.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FlowerAnimPart extends AbsTouchAnimPart {
    /**
     * The index into this list picks the display width in addAnimImage, so reordering changes
     * sprite sizes.
     */
    private static String[] paths = new String[]{
            "touchanim/flower/01.webp",
            "touchanim/flower/02.webp",
            "touchanim/flower/03.webp",
            "touchanim/flower/04.webp",
            "touchanim/flower/05.webp",
            "touchanim/flower/06.webp",
            "touchanim/flower/07.webp",
            "touchanim/flower/08.webp"
    };
    private static Bitmap[] bmps = new Bitmap[paths.length];


    /**
     * Constant hash shared by every instance.
     */
    @Override
    public int hashCode() {
        return 706824511;
    }

    @Override
    public void onRelease() {
        // Recycling and nulling happen only when delCreateObjectRecord reports true.
        if(delCreateObjectRecord(FlowerAnimPart.class)) {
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

    public FlowerAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(FlowerAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        // The first touch spawns immediately; after that a spawn needs at least 100 ms since the
        // last one.
        if(isFirst){
            addAnimImage(x,y,currentTime-startTime);
            isFirst = false;
            lastAddTime = currentTime;
        }
        if(Math.abs(currentTime -lastAddTime)>=100){
            addAnimImage(x,y,currentTime-startTime);
            lastAddTime = currentTime;
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bmps ==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        images.add(bmps[index]);
        animImage.setImages(images);

        long st = time;
        // Lifetime is 1.5 times duration, for example 1000 gives 1500 ms.
        long et = st+ duration + duration/2;
        if(endTime < et+ startTime){
            endTime = et+ startTime;
        }

        long playTime = et - st;

        animImage.setStartTime(st);
        animImage.setEndTime(et);

        int imgW = 150;
        // Relative widths: indexes 0 to 4 use 150, 5 and 6 use 110, and 7 uses 90, before scaling
        // to the canvas.
        if(index < 5){
            imgW = 150;
        }else if(index == 5 || index == 6){
            imgW = 110;
        }else{
            imgW = 90;
        }
        imgW = getIValueFromRelative(imgW);
        int imgH = Math.round(imgW/animImage.getWhScale());

        animImage.setX(x-imgW/2);
        animImage.setY(y-imgH/2);
        animImage.setShowWidth(imgW);


        List<ValueAnimator> animators = new ArrayList<>();
        // Eleven keyframes, so the final fade to 0 takes the last tenth of this animator.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animImage,"alpha",255,
                255,255,255,255,255,255,255,255,255,0);
        // Runs after the 600 ms fade-in, so together they span playTime. This needs playTime of at
        // least 600, because ObjectAnimator rejects a negative duration.
        setAnim(objectAnimator, playTime-600);

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofInt(animImage,"alpha",0,
                255);
        setAnim(objectAnimator2, 600);

        // The fade-in is passed first and the hold-and-fade second.
        animators.add(new LinearPlayAnimator(objectAnimator2, objectAnimator));


        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator objectAnimator,long duration){
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
    }
}
