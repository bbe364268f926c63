/*
 * Emits small pink star sparks at each touch point. The constructor loads the star bitmap into a
 * static array that all instances share, guarding each store with a lock on that array. Every
 * onTouch call adds five AnimImage objects through addAnimImage, with no time throttle. Each spark
 * grows, drifts randomly around the touch point, fades out and brightens over its lifetime.
 * endTime is pushed out to cover the latest spark. onRelease recycles the shared bitmap.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 触屏贴纸动画部分
 *  粉星闪烁动画
 */
public class PinkStarAnimPart extends AbsTouchAnimPart {
    private static String [] paths = new String[]{
            "touchanim/pinkstar/01.webp",
    };

    private static Bitmap[]bmps=new Bitmap[paths.length];
    public PinkStarAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Loading happens only when addCreateObjectRecord returns true. Other instances use the
        // static array as it already stands.
        if(addCreateObjectRecord(PinkStarAnimPart.class)) {


            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps){
                    bmps[i]=ImageViewRecycler.loadBitmap(context.getResources(),paths[i]);
                }
            }
            if(paths.length>2&&bmps[paths.length-1]!=null) {
                for (int i = 0; i < paths.length-1; i++) {
                    Bitmap bmp=bmps[i].copy(Bitmap.Config.ARGB_8888,true);
                    if(bmp!=null){
                        Canvas canvas=new Canvas(bmp);
                        Paint paint=new Paint();
                        paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
                        int x=(canvas.getWidth()-canvas.getWidth()/2)/2;
                        int y=(canvas.getHeight()-canvas.getHeight()/2)/2;
                        Rect src=new Rect(0,0,bmps[0].getWidth(),bmps[2].getHeight());
                        RectF dst = new RectF(x,y,x+canvas.getWidth()/2,y+canvas.getHeight()/2);
                        canvas.drawBitmap(bmps[0], src, dst, paint);
                        bmps[i]=bmp;
                    }
                }
            }
        }
    }

    private void addAnimImage(float tx, float ty, long animTimeStart){
        if(bmps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> imgs = new ArrayList<Bitmap>();
        // nextInt(1) returns 0, so the single loaded bitmap is always used and the base width
        // below is always 10 relative units.
        int index=random.nextInt(1);
        imgs.add(bmps[index]);
        animImage.setImages(imgs);
        // The start jitter is 0 to duration/30 - 1 ms. A duration under 30 makes the bound zero
        // and nextInt throws.
        long start = animTimeStart +random.nextInt((int)duration/30) ;
        // Subtracting 0 to 99 and adding 200 makes the lifetime d longer than duration by 101 to
        // 200 ms.
        long end=start+duration-random.nextInt(100)+200;
        if(this.endTime<startTime+end){
            this.endTime=startTime+end;
        }
        long d=end-start;
        animImage.setStartTime(start);
        animImage.setEndTime(end);

        // space bounds both the random extra width and the random offset from the touch point.
        int space=getIValueFromRelative(10);
        int sw = random.nextInt(space)+getIValueFromRelative(index==0?10:43);
        int sh=Math.round(sw/ animImage.getWhScale());
        // The spark is centred near the touch point, shifted right and down by up to space.
        animImage.setX(tx+random.nextInt(space)-sw/2);
        animImage.setY(ty+random.nextInt(space)-sh/2);
        animImage.setShowWidth(sw);

        List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        // 宽度变化
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "showWidth", sw, sw+getIValueFromRelative(40));
        setAnim(animator, d);
        animators.add(animator);
        float h=100;
        float w=100;
        // The vertical drift ends anywhere from 100 relative units above to just under 100 below
        // the start. The horizontal drift on the next animator works the same way.
        animator = ObjectAnimator.ofFloat(animImage, "y", animImage.getY(), animImage.getY() -getIValueFromRelative(h)+random.nextInt(getIValueFromRelative(2*h)));
        setAnim(animator, d);
        animators.add(animator);
        animator = ObjectAnimator.ofFloat(animImage, "x", animImage.getX(), animImage.getX() -getIValueFromRelative(w)+random.nextInt(getIValueFromRelative(2*w)));
        setAnim(animator, d);
        animators.add(animator);
        int alpha=255;
        // The intermediate keyframes keep the spark almost opaque for the first two thirds before
        // it drops to zero.
        animator = ObjectAnimator.ofInt(animImage, "alpha", alpha, alpha-5,alpha-15,0);
        setAnim(animator, d);
        animators.add(animator);

        // Brightness rises from 60 to 80 or 100, chosen at random. Its decelerating curve makes
        // most of the rise happen early.
        animator = ObjectAnimator.ofInt(animImage, "brightness", 60,random.nextInt(2)==0?80:100);
        animator.setDuration(d);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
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
        return 2006432460;
    }

    @Override
    public void onRelease() {
        // Recycling and nulling happen only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(PinkStarAnimPart.class)) {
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
    public void onTouch(float tx, float ty, long animTimeStart) {
        // Each touch event adds five sparks. lastAddTime is recorded but not used to throttle
        // here.
        for(int i=0;i<5;i++){
            addAnimImage(tx,ty,animTimeStart-startTime);
        }
        lastAddTime=animTimeStart;
    }
}
