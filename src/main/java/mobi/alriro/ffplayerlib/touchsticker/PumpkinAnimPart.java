/*
 * Spawns a wobbling pumpkin at the touch point that flips through four frames. The constructor
 * fills the static path array with four numbered PNG paths and, depending on
 * addCreateObjectRecord, loads them into a static bitmap array shared by all instances. onTouch
 * adds one AnimImage through addAnimImage on the first touch, then again whenever enough time has
 * passed. Each pumpkin cycles frames and jiggles its scale and rotation on keyframed animators,
 * then fades out. onRelease recycles the shared bitmaps.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 触屏贴纸动画部分
 */
public class PumpkinAnimPart extends AbsTouchAnimPart {
    private static String [] paths = new String[4];
    private static Bitmap[]bmps=new Bitmap[paths.length];

    public PumpkinAnimPart(Context context, long startTime) {
        super(context, startTime);
        // The shared path array is rewritten on every construction, always with the same four
        // names.
        for(int i=0;i<paths.length;i++){
            paths[i]="touchanim/pumpkin/0"+(i+1)+".png";
        }
        if( addCreateObjectRecord(PumpkinAnimPart.class)) {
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
        // All four bitmaps become frames of one image, and the bmpIndex animator switches between
        // them.
        for(int i=0;i<bmps.length;i++) {
            imgs.add(bmps[i]);
        }
        animImage.setImages(imgs);
        // The start jitter is 0 to duration/30 - 1 ms. The lifetime d exceeds duration by 101 to
        // 200 ms.
        long start = animTimeStart +random.nextInt((int)(duration/30)) ;
        long end=start+duration-random.nextInt(100)+200;
        if(this.endTime<startTime+end){
            this.endTime=startTime+end;
        }
        long d=end-start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        animImage.setAlpha(225);

        int offw=150;
        int sw = getIValueFromRelative(offw);
        int sh=Math.round(sw/ animImage.getWhScale());

        float offx=85;
        float offy=70;
        // The pumpkin is centred on the touch point and shifted left or right by up to 84 relative
        // units. Vertically it shifts up or down by up to 69.
        animImage.setX(tx-sw/2+((random.nextInt(2)==0)?(-random.nextInt(getIValueFromRelative(offx))):(random.nextInt(getIValueFromRelative(offx)))));
        animImage.setY(ty-sh/2+((random.nextInt(2)==0)?(-random.nextInt(getIValueFromRelative(offy))):(random.nextInt(getIValueFromRelative(offy)))));
        animImage.setShowWidth(sw);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

        // The nine keyframes spread evenly over d, so the frame changes about every d/8.
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "bmpIndex", 0,3,1,2,3,2,1,0,2);
        setAnim(animator, d);
        animators.add(animator);



        // 宽度变化
        animator = ObjectAnimator.ofFloat(animImage, "showWidth",sw + ((random.nextInt(2)==0)?(-random.nextInt(getIValueFromRelative(50))):(random.nextInt(getIValueFromRelative(50)))));
        animator.setInterpolator(new DecelerateInterpolator());
        setAnim(animator, d);
        animators.add(animator);

        animator = ObjectAnimator.ofInt(animImage, "alpha", 225,225,225,225,225,200,150,150,150,120,120,100,100,100,50,0);
        setAnim(animator, d);
        // The decelerating interpolator is set after setAnim so it replaces the linear one.
        animator.setInterpolator(new DecelerateInterpolator());
        animators.add(animator);

        animator= ObjectAnimator.ofFloat(animImage,"yScale",1f,0.85f,1f,0.85f,1.1f,0.95f,1f,0.75f,0.8f,0.9f,1f);
        setAnim(animator, d);
        animators.add(animator);

        animator=ObjectAnimator.ofFloat(animImage,"xScale",1f,1.15f,1.05f,1.07f,1.17f,1.05f,1f,1.2f);
        setAnim(animator, d);
        animators.add(animator);
        int doff=20;
        int doff1=random.nextInt(getIValueFromRelative(doff));
        // doff1 is the random wobble amplitude in degrees, from 0 to 19 relative units. The
        // rotation alternates between plus and minus doff1 with a few small fixed angles mixed in.
        animator=ObjectAnimator.ofFloat(animImage,"rotate",0,doff1,0,-doff1,5,doff1,0,-doff1,3,doff1,-5,-doff1,-3,doff1,0,-doff1,0,doff1,0,-doff1,0,doff1,0,-doff1,0,doff1,0,-doff1,0,doff1,0,-doff1);
        setAnim(animator, d);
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
        return 838522124;
    }

    @Override
    public void onRelease() {
        // Recycling and nulling happen only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(PumpkinAnimPart.class)) {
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
        if(isFirst){
            addAnimImage(tx,ty,animTimeStart-startTime);
            isFirst=false;
            lastAddTime=animTimeStart;
        }
        // After the first pumpkin, a new one is added only when more than duration/18 has passed
        // since the last one. Rapid moves therefore produce a trail rather than a pile.
        if(Math.abs(animTimeStart-lastAddTime)>duration/18){
            addAnimImage(tx,ty,animTimeStart-startTime);
            lastAddTime=animTimeStart;
        }
    }

}
