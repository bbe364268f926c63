/*
 * Spawns balloon sprites that rise up the frame while swaying sideways and fading in. Each spawn
 * adds one AnimImage to the inherited animImages list, using one of four static bitmaps picked at
 * random. onTouch adds a batch of ten on the first touch, then another ten whenever more than half
 * the duration has passed since the last batch. The bitmaps are shared by all instances. They are
 * loaded only when addCreateObjectRecord returns true and recycled only when delCreateObjectRecord
 * returns true.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

/**
 * 新年气球
 */
public class NyBallsFramePart extends AbsTouchAnimPart {

    /**
     * Asset paths, loaded in this order, so bmps[i] holds paths[i].
     */
    private static String[] paths = {"frame/ny_balls/01.webp","frame/ny_balls/02.webp", "frame/ny_balls/03.webp", "frame/ny_balls/04.webp"};

    /**
     * Static, so every instance draws from the same four bitmaps; entries are null after onRelease
     * clears them.
     */
    private static Bitmap[] bmps = new Bitmap[4];

    private boolean isFirst = true;
    private long lastAddTime;

    public NyBallsFramePart(Context text, long durationInMs) {
        super(text, durationInMs);

        if (addCreateObjectRecord(NyBallsFramePart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(text.getResources(), paths[i]);
            }
        }
    }

    /**
     * Rotates 0, 1, 2, 3, 0 across spawns so successive balloons land in the first, third, second
     * and fourth quarter of the width, spreading each batch across the frame.
     */
    private int flag;
    private void addAnimImage(long time, int which){
        if(bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> images = new ArrayList<>();
        int index = random.nextInt(bmps.length);
        // Skips the spawn when the chosen bitmap was never loaded or has been recycled by a
        // release.
        if(bmps[index]==null||bmps[index].isRecycled()){
            return;
        }
        images.add(bmps[index]);
        animImage.setImages(images);
        // Staggers the start by a random amount in [0, duration/2), so a batch of ten does not
        // appear at once; Random.nextInt needs a positive bound, so duration must be at least 2
        // ms.
        long st = time + random.nextInt((int) duration/2);
        animImage.setStartTime(st);
        animImage.setEndTime(st + duration);
        int canvasWidth = getIValueFromRelative(1080);
        // Width is 80 to 109 units on the 1080-wide reference; x is shifted by half of it so the
        // random position is the balloon's centre.
        int showWidth = getIValueFromRelative(80) + getIValueFromRelative(random.nextInt(30));
        if (flag == 0){
            animImage.setX(random.nextInt(canvasWidth / 4) - showWidth / 2);
            flag = 1;
        }else if (flag == 1){
            // Example with canvasWidth 1080 and showWidth 100: x = [0, 270) + 540 - 50, giving
            // [490, 760).
            animImage.setX(random.nextInt(canvasWidth / 4) + canvasWidth / 2 - showWidth / 2);
            flag = 2;
        }else if (flag == 2){
            animImage.setX(random.nextInt(canvasWidth / 4) + canvasWidth / 4 - showWidth / 2);
            flag = 3;
        }else if (flag == 3){
            animImage.setX(random.nextInt(canvasWidth / 4) + canvasWidth * 3 / 4 - showWidth / 2);
            flag = 0;
        }
        animImage.setShowWidth(showWidth);
        List<ValueAnimator> animators = new ArrayList<>();
        int xoffset;
        // The sway amplitude is under 30 reference units, with a random sign so balloons do not
        // all lean the same way.
        if(random.nextInt(2)==0){
            xoffset = getIValueFromRelative(random.nextInt(30));
        }else{
            xoffset = -getIValueFromRelative(random.nextInt(30));
        }
        // With a single value the animator starts from the current x, and CycleInterpolator(2)
        // swings it to start+xoffset, back past the start and home again, twice over the duration.
        ObjectAnimator oa = ObjectAnimator.ofFloat(animImage, "x", animImage.getX()+xoffset);
        oa.setDuration(duration);
        oa.setInterpolator(new CycleInterpolator(2));
        animators.add(oa);
        // Moves y linearly from 600 to -300 reference units, carrying the balloon up and off the
        // top.
        oa = ObjectAnimator.ofFloat(animImage, "y", getIValueFromRelative(600), -getIValueFromRelative(300));
        setAnim(oa, duration);
        animators.add(oa);
        // The keyframes rise from 0 to 255 in the first fifth of the progress and then hold.
        // DecelerateInterpolator compresses that fade-in further toward the start.
        oa = ObjectAnimator.ofInt(animImage, "alpha", 0, 255, 255, 255, 255, 255);
        oa.setDuration(duration);
        oa.setInterpolator(new DecelerateInterpolator());
        oa.setRepeatCount(0);
        animators.add(oa);
        // Starts fully transparent so a balloon is invisible until its alpha animator runs.
        animImage.setAlpha(0);
        animImage.setAnimators(animators);

        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator oa, long duration){
        oa.setDuration(duration);
        oa.setInterpolator(new LinearInterpolator());
        oa.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return 844326359;
    }

    @Override
    protected void onTouch(float x, float y, long currentTime) {
        if(isFirst){
            for (int i=0;i<10;i++){
                addAnimImage(currentTime - startTime, 0);
            }
            isFirst = false;
            lastAddTime = currentTime;
        }

        // Uses the absolute gap, so a jump backward in time also triggers a batch; with duration
        // 4000 a new batch comes once more than 2000 ms have passed.
        if (Math.abs(currentTime-lastAddTime)>duration/2){
            for (int i=0;i<10;i++){
                addAnimImage(currentTime - startTime, 0);
            }
            lastAddTime = currentTime;
        }
    }

    @Override
    public void onRelease() {
        // Only the call that returns true frees the shared bitmaps. Nulling the entries makes any
        // later addAnimImage return early instead of using a recycled bitmap.
        if (delCreateObjectRecord(NyBallsFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            for (int i=0;i<bmps.length;i++){
                bmps[i]= null;
            }
        }
    }

}
