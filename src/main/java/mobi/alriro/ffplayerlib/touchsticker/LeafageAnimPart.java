/*
 * Spawns leaf sprites that sweep along a curved path away from each touch point while fading in
 * and out. The constructor fills a static array of fourteen bitmaps that all instances share.
 * onTouch spawns at most one leaf per 40 ms. addAnimImage gives each leaf a random image, a time
 * window, a quadratic Bezier path and an alpha curve, then appends it to animImages. onRelease
 * recycles the shared bitmaps when delCreateObjectRecord returns true.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LeafageAnimPart extends AbsTouchAnimPart {
    private static String[] paths=new String[]{
            "touchanim/leafage/touch_01.webp",
            "touchanim/leafage/touch_02.webp",
            "touchanim/leafage/touch_03.webp",
            "touchanim/leafage/touch_04.webp",
            "touchanim/leafage/touch_05.webp",
            "touchanim/leafage/touch_06.webp",
            "touchanim/leafage/touch_07.webp",
            "touchanim/leafage/touch_08.webp",
            "touchanim/leafage/touch_09.webp",
            "touchanim/leafage/touch_10.webp",
            "touchanim/leafage/touch_11.webp",
            "touchanim/leafage/touch_12.webp",
            "touchanim/leafage/touch_13.webp",
            "touchanim/leafage/touch_14.webp"
    };
    private static Bitmap[] bmps=new Bitmap[paths.length];
    public LeafageAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(LeafageAnimPart.class)){
            for(int i=0;i<paths.length;i++){
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }
    }

    @Override
    protected void onTouch(float x, float y,long time) {
        if(isFirst){
            addAnimImage(x,y,time-startTime);
            isFirst=false;
            lastAddTime=time;
        }
        // The first touch has already spawned a leaf and set lastAddTime, so this adds one only at
        // least 40 ms later.
        if(Math.abs(time-lastAddTime)>=40){
            addAnimImage(x,y,time-startTime);
            lastAddTime=time;
        }
    }

    private void addAnimImage(final float x, final float y,final long addTime) {
        if(bmps==null){
            return;
        }
        int index=random.nextInt(bmps.length);
        final AnimImage animImage = new AnimImage(context);
        List<Bitmap> animBmps = new ArrayList<Bitmap>();
        animBmps.add(bmps[index]);
        animImage.setImages(animBmps);
        animImage.setAlpha(255);
        long showStartTime=addTime;
        // Each leaf stays visible for 1.5 × duration from its touch time, and the part's absolute
        // endTime grows to cover it.
        long showEndtime=showStartTime+duration+duration/2;
        if(this.endTime<showEndtime+startTime){
            this.endTime=showEndtime+startTime;
        }
        animImage.setStartTime(showStartTime);
        animImage.setEndTime(showEndtime);
        float showWidth=50;
        showWidth=getIValueFromRelative(showWidth);
        animImage.setShowWidth((int)showWidth);


        List<ValueAnimator> animators= new ArrayList<ValueAnimator>();
        // The start x is jittered within [-canvasWidth/6, canvasWidth/6). For example, with
        // canvasWidth 900, nextInt(300) − 150 gives −150 to 149.
        final float dx=x+(random.nextInt((int)(canvasWidth/3))-canvasWidth/6);
        final float endX;
        final float endY;
        // One time in five, the leaf tilts 315 degrees and heads right by 0.7 widths and down by 1
        // to 1.5 widths. Otherwise it heads left by 0.7 widths and down by 0.75 to 1.25 widths.
        if(random.nextInt(5)==1){
            animImage.setRotate(315);
            endX=dx+canvasWidth*0.7f;
            endY=y+canvasWidth+random.nextInt((int)(canvasWidth/2));
        }else{
            endX=dx-canvasWidth*0.7f;
            endY=y+canvasWidth+(random.nextInt((int)(canvasWidth/2))-canvasWidth/4);
        }

        Path path = new Path();
        path.moveTo(dx, y);
        // The control point sits at half the start x and half the end y plus 500 relative units,
        // which bows the curve.
        path.quadTo( (dx) / 2, endY/2+getFValueFromRelative(500), endX, endY);
        final PathMeasure pathMeasure = new PathMeasure();
        pathMeasure.setPath(path, false);

        // The animator runs from 0 to the path length. On each frame, the listener turns that
        // distance into a point on the path and moves the image's x and y there.
        ValueAnimator oa = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        // oa is declared as a ValueAnimator, so this resolves to the accelerate-decelerate
        // overload, while alphaAnim gets the decelerate one.
        setAnim(oa,2300);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float)valueAnimator.getAnimatedValue();
                float[] f=new float[2];
                pathMeasure.getPosTan(value, f, null);
                animImage.setX(f[0]);
                animImage.setY(f[1]);
            }
        });

        // Nine keyframes give eight equal segments of the interpolated fraction. The leaf fades in
        // over the first segment, holds, fades out over the seventh and stays transparent for the
        // last.
        ObjectAnimator alphaAnim = ObjectAnimator.ofInt(animImage,"alpha",0,255,255,255,255,255,255,0,0);
        setAnim(alphaAnim,2300);
        animators.add(alphaAnim);
        animators.add(oa);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator obj,long duration){
        obj.setDuration(duration);
        obj.setInterpolator(new DecelerateInterpolator());
        obj.setRepeatCount(0);
    }
    private void setAnim(ValueAnimator obj, long duration){
        obj.setDuration(duration);
        obj.setInterpolator(new AccelerateDecelerateInterpolator());
        obj.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        return -1071671120;
    }

    @Override
    public void onRelease() {
        if(delCreateObjectRecord(LeafageAnimPart.class)){
            for(int i=0;i<bmps.length;i++){
                if(bmps[i]!=null){
                    bmps[i].recycle();
                    bmps[i]=null;
                }
            }
        }
    }
}
