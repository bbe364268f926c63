/*
 * Sprinkles small spinning star particles at each touch point. onTouch adds five particles per
 * call. addAnimImage builds each particle as an AnimImage from a random shared bitmap, with
 * rotation and short x/y drift animators lasting about a quarter of duration. Eleven bitmaps are
 * held in a static array shared by all instances. They are loaded from assets in the constructor
 * and recycled in onRelease, both gated by the base class's object record.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class ColourStarAnimPart extends AbsTouchAnimPart {

    private static String[] paths=new String[]{
            "touchanim/colourstar/stars1.png",
            "touchanim/colourstar/stars2.png",
            "touchanim/colourstar/stars3.png",
            "touchanim/colourstar/stars4.png",
            "touchanim/colourstar/stars5.png",
            "touchanim/colourstar/stars6.png",
            "touchanim/colourstar/stars7.png",
            "touchanim/colourstar/stars8.png",
            "touchanim/colourstar/stars9.png",
            "touchanim/colourstar/stars10.png",
            "touchanim/colourstar/stars11.png",
    };

    /**
     * Sized to match paths; the constructor writes slot i from paths[i].
     */
    private static Bitmap[] bmps=new Bitmap[11];


    public ColourStarAnimPart(Context context, long startTime) {
        super(context, startTime);
        // Bitmaps load only when addCreateObjectRecord returns true; each write is synchronized on
        // the static array.
        if (addCreateObjectRecord(ColourStarAnimPart.class)) {
            for (int i = 0; i < paths.length; i++) {
                synchronized (bmps) {
                    bmps[i]=getImageFromAssets(paths[i]);
                }
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long time) {
        // isFirst is cleared on every call and nothing throttles, so each touch event adds five
        // particles.
        isFirst=false;
        for (int i = 0; i < 5; i++) {
            addAnimImage(x,y,time-startTime);
        }

        lastAddTime=time;
    }

    //粒子
    private void addAnimImage(float x, float y, long timeBase) {
        if(bmps==null){
            return;
        }

        // nextInt(10) yields 0 to 9, so a particle uses one of the first ten bitmaps.
        int index = random.nextInt(10);
        random.nextInt(360);//结果未使用,保持随机数序列
        List<Bitmap> subList=new ArrayList<Bitmap>();
        subList.add(bmps[index]);
        AnimImage animImage = new AnimImage(context);
        // The image's position is the touch point itself with no centring offset, and its display
        // width is the bitmap's pixel width.
        animImage.setX(x);
        animImage.setY(y);
        animImage.setImages(subList);
        animImage.setShowWidth(bmps[index].getWidth());
        animImage.setAlpha(255);

        //获取时间
        long dur=(duration/4)+random.nextInt(100);//随机粒子的生命周期
        animImage.setStartTime(timeBase);//设置开始时间
        animImage.setEndTime(timeBase+dur);

        List<ValueAnimator> animList=new ArrayList<ValueAnimator>();
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,
               "rotate",0,360*10);
        setAnim(animator,dur);

        //y轴位移
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(animImage,
               "y", animImage.getY(),
               animImage.getY()-getIValueFromRelative(50)+random.nextInt(getIValueFromRelative(100)));
        setAnim(yAnimator,dur);
        animList.add(yAnimator);

        //x轴
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(animImage,
                "x", animImage.getX(),
                animImage.getX()-getIValueFromRelative(50)+random.nextInt(getIValueFromRelative(100)));
        setAnim(xAnimator,dur);
        animList.add(xAnimator);

        animList.add(animator);
        animList.add(yAnimator);
        animList.add(xAnimator);

        animImage.setAnimators(animList);
        animImages.add(animImage);
    }

    /**
     * Shared setup for the one-shot linear animators used by each particle.
     */
    private void setAnim(ObjectAnimator animator,long dur){
        animator.setDuration(dur);//动画时长
        animator.setInterpolator(new LinearInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so hash-based collections rely on equals to
        // tell instances apart.
        return 1563139618;
    }

    @Override
    public void onRelease() {
        // Recycles every shared bitmap and clears the slots only when delCreateObjectRecord
        // returns true.
        if(delCreateObjectRecord(ColourStarAnimPart.class)){
            for(Bitmap bmp : bmps){
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            for(int i = 0; i < bmps.length; i++){
                bmps[i] = null;
            }
        }
    }
}
