/*
 * Spawns falling, spinning petal images when the screen is touched. The constructor loads three
 * petal bitmaps into a static array that every instance shares. onTouch adds batches of ten
 * AnimImage objects through addAnimImage. Each image gets its own random timing, position and
 * ObjectAnimator set, and is appended to animImages. onTouch also pushes endTime out so the part
 * lasts until its last petal finishes. onRelease recycles the shared bitmaps.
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

/**
 * 触屏贴纸动画部分
 */
public class PetalAnimPart extends AbsTouchAnimPart {
    private static String [] paths = new String[]{
            "touchanim/petal/img_01.webp","touchanim/petal/img_02.webp","touchanim/petal/img_03.webp",
    };
    private static Bitmap[]bmps=new Bitmap[paths.length];

    public PetalAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Bitmaps are loaded only when addCreateObjectRecord returns true, so instances that do
        // not get true reuse whatever the static array already holds.
        if(addCreateObjectRecord(PetalAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    private void addAnimImage(float tx, float ty, long animTimeStart){
        if(bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<Bitmap>();
        // The chosen index picks the bitmap and, further down, the base width and whether the end
        // time is extended.
        int index=random.nextInt(bmps.length);
        imgs.add(bmps[index]);
        animImage.setImages(imgs);
        // Times here are relative to startTime and in milliseconds, as setDuration expects. For
        // example, with duration 2000 the start is delayed 0 to 499 ms. (int)duration/4 must be
        // positive or nextInt throws.
        long start = animTimeStart +random.nextInt((int)duration/4) ;
        long end=start+duration;
        if(index!=0) {
            // Because nextInt(100)-200 lies between -200 and -101, this subtraction lengthens the
            // life of images 1 and 2 by 101 to 200 ms.
            end-= random.nextInt(100)-200;
        }
        // endTime is absolute, so the relative end is shifted by startTime before the comparison.
        if(this.endTime<startTime+end){
            this.endTime=startTime+end;
        }
        long d=end-start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);
        float r=canvasWidth;
        // The vertical spawn band runs from the touch y down by 200 relative units and is clipped
        // to the canvas height. ty is clamped only after b is computed.
        float b=ty+getFValueFromRelative(200);
        if(r>canvasWidth){
            r=canvasWidth;
        }
        if(ty<0){
            ty=0;
        }
        if(b>canvasHeight){
            b=canvasHeight;
        }
        int space=getIValueFromRelative(20);
        int sw=0;

        // Base widths are 120, 150 and 90 relative units for the three bitmaps, plus a random
        // extra below space.
        if(index==0){
            sw=random.nextInt(space)+getIValueFromRelative(120);
        }else if(index==1){
            sw=random.nextInt(space)+getIValueFromRelative(150);
        }else if(index==2){
            sw=random.nextInt(space)+getIValueFromRelative(90);
        }
        int sh=Math.round(sw/ animImage.getWhScale());
        int ww=(int)(r-0);
        // The fallback to 10 keeps the nextInt bound positive when the band collapses to zero or
        // less.
        if(ww<1) ww=10;
        int hh=(int)(b-ty);
        if(hh<1) hh=10;
        // Images are centred on a random x across the whole canvas width and a random y inside the
        // band.
        animImage.setX(0+random.nextInt(ww)-sw/2);
        animImage.setY(ty+random.nextInt(hh)-sh/2);
        animImage.setShowWidth(sw);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        int vy=getIValueFromRelative(300);
        if(index==0) {
            // The image falls by one canvas height plus up to 300 relative units over its
            // lifetime.
            ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + canvasHeight+random.nextInt(vy));
            setAnim(animator, d);
            animators.add(animator);
        }else{
            ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() + canvasHeight+random.nextInt(vy));
            setAnim(animator, d);
            animators.add(animator);
        }
        float x=200;
        // nextInt yields 0 to n-1, so the horizontal drift always moves left, by 1 to 200 relative
        // units.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() -getIValueFromRelative(x)+random.nextInt(getIValueFromRelative(x)));
        setAnim(animator, d);
        animators.add(animator);

        animator = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
        // The fade-in takes only 200 ms, independent of the image lifetime.
        setAnim(animator, 200);
        animators.add(animator);
        if(random.nextInt(2)==0) {
            animator = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        }else{
            animator = ObjectAnimator.ofFloat(animImage, "rotate", 360, 0);
        }
        // One full turn takes half the lifetime plus up to 199 ms. The turn restarts forever, with
        // the direction chosen at random above.
        animator.setDuration(d/2+random.nextInt(Math.round(200)));
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animators.add(animator);

        animator= ObjectAnimator.ofFloat(animImage,"yScale",.1f,1f);
        // Vertical scale swings between 0.1 and 1 and back indefinitely. Its period is set from d,
        // and (int)d/2 must be positive.
        animator.setDuration(d/4+random.nextInt((int)d/2));
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(animator);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator,long d) {
        animator.setDuration(d);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // A fixed value gives every instance of this class the same hash code.
        return 106557834;
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and nulled only when delCreateObjectRecord returns true, mirroring
        // the load condition in the constructor.
        if(delCreateObjectRecord(PetalAnimPart.class)) {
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
    protected void onTouch(float tx, float ty, long animTimeStart) {
        // The first touch always spawns ten petals. lastAddTime is then set to the current time,
        // so the throttle check below fails on that same call.
        if(isFirst){
            for(int i=0;i<10;i++){
                addAnimImage(tx,ty,animTimeStart-startTime);
            }
            isFirst=false;
            lastAddTime=animTimeStart;
        }
        // Later touches spawn another ten only once more than a quarter of duration has passed
        // since the last batch.
        if(Math.abs(animTimeStart-lastAddTime)>duration/4){
            for(int i=0;i<10;i++){
                addAnimImage(tx,ty,animTimeStart-startTime);
            }
            lastAddTime=animTimeStart;
        }
    }
}
