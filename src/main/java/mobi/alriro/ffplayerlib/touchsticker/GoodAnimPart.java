/*
 * Spawns bursts of a large image at a touch point; each image shrinks, flies outward in a random
 * direction and fades. The static bitmap is shared by all instances. It is loaded only when
 * addCreateObjectRecord returns true and recycled only when delCreateObjectRecord returns true.
 * onTouch calls addAnimImage six times per burst; each call builds one AnimImage with random
 * timing and motion, adds it to animImages and stretches this.endTime to cover it.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class GoodAnimPart extends AbsTouchAnimPart{
    private static Bitmap bmp;
    public GoodAnimPart(Context context, long startTime) {
        super(context, startTime);
        if(addCreateObjectRecord(GoodAnimPart.class)){
            bmp=getImageFromAssets("touchanim/good/img_good.webp");
        }
    }

    private void addAnimImage(float x,float y,long time){
        if(bmp==null){
            return;
        }
        //创建动画

        AnimImage animImage=new AnimImage(context);
        List<Bitmap> bitmappics=new ArrayList<>();
        bitmappics.add(bmp);
        animImage.setImages(bitmappics);
        //设置开始结束时间
        long starttime = time+random.nextInt((int)duration/4);
        // The start is delayed by 0 to duration/4 - 1, and the life runs from 1.5 to just under
        // 2.5 times duration. With duration 1000, the life is 1500 to 2499.
        long endTime = starttime + duration+random.nextInt((int)duration)+duration/2;
        if(this.endTime<startTime+endTime){
            this.endTime = startTime+endTime;
        }
        long dur = endTime - starttime;
        animImage.setStartTime(starttime);
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        // The sprite starts centered on the touch point, 120 relative units wide.
        int imgWidth = getIValueFromRelative(120f);

        int width = imgWidth;
        int height = Math.round(width/animImage.getWhScale());
        animImage.setX(x-imgWidth/2);
        animImage.setY(y-height/2);
        animImage.setShowWidth(width);
        List<ValueAnimator> animators=new ArrayList<>();
        //设置宽度动画
        ObjectAnimator whAnim= ObjectAnimator.ofFloat(animImage,"showWidth",width,getIValueFromRelative(10f));
        // Width shrinks to 10 relative units over the whole life.
        setAnim(whAnim,dur);
        animators.add(whAnim);

        //移动方向
        int angle=random.nextInt(getIValueFromRelative(90f));
        // angle is drawn below getIValueFromRelative(90f) and used as degrees. The flight distance
        // l is 120 relative units plus a random amount below 100 units.
        int l=getIValueFromRelative(120f)+random.nextInt(getIValueFromRelative(100f));
        //设置x动画
        ObjectAnimator xAnim= ObjectAnimator.ofFloat(animImage,"x",animImage.getX(),animImage.getX()+Math.round(l*Math.cos(Math.toRadians(angle))*(random.nextInt(2)==0?-1:1)));
        // The signs of the x and y offsets are chosen independently, so the image can leave in any
        // quadrant. For example, angle 60 with l 200 gives offsets of ±100 and ±173.
        setAnim(xAnim,dur);
        animators.add(xAnim);
        //设置y动画
        ObjectAnimator yAnim= ObjectAnimator.ofFloat(animImage,"y",animImage.getY(),animImage.getY()+Math.round(l*Math.sin(Math.toRadians(angle))*(random.nextInt(2)==0?-1:1)));
        setAnim(yAnim,dur);
        animators.add(yAnim);
        //设置透明度动画
        ObjectAnimator alphaAnim= ObjectAnimator.ofInt(animImage,"alpha",220,0);
        // Alpha drops from 220, below the 255 set earlier, to 0 over the whole life.
        setAnim(alphaAnim,dur);
        animators.add(alphaAnim);

        animImage.setAnimators(animators);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator anim,long dur){
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns six at once and sets lastAddTime, so the check below waits a full
        // interval.
        if(isFirst){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x,y,time-startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Further bursts need more than duration/4 between touches.
        if (Math.abs(time-lastAddTime)>duration/4){
            for (int i = 0; i < 6; i++) {
                addAnimImage(x,y,time-startTime);
            }
            lastAddTime=time;
        }
    }

    @Override
    public int hashCode() {
        return 1550734753;
    }

    @Override
    public void onRelease() {
        // The shared bitmap is recycled and cleared only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(GoodAnimPart.class)){
            if(bmp!=null&&!bmp.isRecycled()){
                bmp.recycle();
                bmp=null;
            }
        }
    }
}
