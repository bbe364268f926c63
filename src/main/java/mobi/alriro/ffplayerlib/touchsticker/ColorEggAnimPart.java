/*
 * Spawns egg stickers along a touch path that rise, spin and fade. onTouch throttles calls into
 * addStarAnim. addStarAnim builds one AnimImage from a randomly chosen shared bitmap, attaches its
 * ObjectAnimators and appends it to animImages. It also stretches endTime so the part lasts until
 * the last egg ends. The six bitmaps live in a static array shared by every instance; the
 * constructor fills it and onRelease recycles it, each gated by the base class's create/delete
 * object record. Times given to AnimImage are offsets from startTime, while endTime is absolute.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩蛋小饰品
 */
public class ColorEggAnimPart extends AbsTouchAnimPart{
    /**
     * Loaded by index into bmps, so this array must not be longer than bmps.
     */
    private static String[] paths=new String[]{
            "touchanim/coloregg/01.png",
            "touchanim/coloregg/02.png",
            "touchanim/coloregg/03.png",
            "touchanim/coloregg/04.png",
            "touchanim/coloregg/05.png",
            "touchanim/coloregg/06.png",
    };
    private static Bitmap[] bmps = new Bitmap[6];

    private PointF lastPoint;

    public ColorEggAnimPart(Context context, long startTime){
        super(context, startTime);
        // Bitmaps are loaded only when addCreateObjectRecord returns true; otherwise this instance
        // reuses whatever the static array already holds.
        if(addCreateObjectRecord(ColorEggAnimPart.class)){
            for(int i = 0; i < paths.length; i++){
                bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
            }
        }
    }

    /**
     * 添加一个特效
     * @param x 触屏的X位置(相对于控件的)
     * @param y 触屏的Y位置(相对于控件的)
     * @param timeBase time减startTime为x,y点画面的时间
     */
    private void addStarAnim(float x, float y, long timeBase){
        if(bmps == null){
            return;
        }

        AnimImage animImage = new AnimImage(context);
        int index = random.nextInt(bmps.length);//随机选择一张图片
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bmps[index]);
        animImage.setImages(bitmapList);

        // The start lands 0 to 99 ms after the touch offset, and the lifetime is duration plus 0
        // to 2*duration-1. For example, with duration 500 an egg lives 500 to 1499 ms. nextInt
        // needs a positive bound, so duration must be at least 1.
        long start = timeBase + random.nextInt(100);
        long end = start + duration + random.nextInt((int) duration * 2);
        //更新总时长,延长
        if(endTime < startTime + end){
            endTime = startTime + end;
        }
        long tempDur = end - start;
        animImage.setStartTime(start);//设置开始时间(相对这次触摸的总时间而言的)
        animImage.setEndTime(end);//设置结束时间(相对这次触摸的总时间而言的)
        animImage.setAlpha(255);
        int width = getIValueFromRelative(110);
        // The width-to-height ratio comes from the image set above, so setImages must run first;
        // height is only used to centre the start point.
        int height = Math.round(width / animImage.getWhScale());
        animImage.setShowWidth(width);

        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();
        double distance = getIValueFromRelative(500);
        int jt = getIValueFromRelative(20);//抖动的范围
        // nextInt(jt) yields 0 to jt-1, so the jitter only pushes right and down of the centred
        // point, and jt must be positive.
        animImage.setX(x + random.nextInt(jt) - width / 2);//起始点X坐标(相对于控件的)
        animImage.setY(y + random.nextInt(jt) - height / 2);//起始点Y坐标(相对于控件的)

        // Property names resolve to AnimImage setters through ObjectAnimator; the end x lies -100
        // to +99 relative units from the start.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,
                "x", animImage.getX(),
                animImage.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)));
        animator.setDuration(tempDur);//动画时长
        animator.setInterpolator(new LinearInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
        animList.add(animator);

        animator = ObjectAnimator.ofFloat(animImage,
                "y", animImage.getY(),
                animImage.getY() - Math.round(distance));
        animator.setDuration(tempDur);//动画时长
        animator.setInterpolator(new LinearInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
        animList.add(animator);

        // Width grows from a quarter to full size with deceleration, so most of the growth happens
        // early in the egg's life.
        animator = ObjectAnimator.ofFloat(animImage,
                "showWidth",
                width / 4, width*2 / 3.0f,
                width*4 / 5.0f, width);
        animator.setDuration(tempDur);//动画时长
        animator.setInterpolator(new DecelerateInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
        animList.add(animator);

        if(random.nextInt(2) == 0){
            animator = ObjectAnimator.ofFloat(animImage, "rotate", 0, 360);
        }else{
            animator = ObjectAnimator.ofFloat(animImage,"rotate", 360, 0);
        }
        // The spin period is more than twice the lifetime, so a linear full turn reaches less than
        // 180 degrees within tempDur; the direction is a coin flip.
        animator.setDuration(tempDur * 2 + random.nextInt(Math.round(200f)));//动画时长,倍数的随机
        animator.setInterpolator(new LinearInterpolator());//动画插值器
        animator.setRepeatCount(ObjectAnimator.INFINITE);//动画重复的次数
        animator.setRepeatMode(ObjectAnimator.RESTART);//动画循环模式(循环)
        animList.add(animator);

        animator = ObjectAnimator.ofInt(animImage,
                "alpha", 255, 250, 255, 250, 255, 240, 200, 0);
        animator.setDuration(tempDur);//动画时长
        animator.setInterpolator(new LinearInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
        animList.add(animator);

        animImage.setAnimators(animList);
        animImages.add(animImage);
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so hash-based collections put all instances of
        // this class in one bucket and rely on equals.
        return 133337478;
    }

    @Override
    public void onRelease() {
        // Bitmaps are recycled and their slots cleared only when delCreateObjectRecord returns
        // true; otherwise they stay for other instances.
        if(delCreateObjectRecord(ColorEggAnimPart.class)){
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

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch spawns an egg at once; on that same call the gap check below sees zero
        // elapsed time, so only one egg is added.
        if(isFirst){
            addStarAnim(x, y, time - startTime);
            isFirst = false;
            lastAddTime = time;
        }
        // After that, a new egg appears whenever at least 60 ms separate this touch from the last
        // spawn; abs also accepts times that run backwards.
        if(Math.abs(time - lastAddTime) >= 60){
            addStarAnim(x, y, time - startTime);
            lastAddTime = time;
        }
    }
}
