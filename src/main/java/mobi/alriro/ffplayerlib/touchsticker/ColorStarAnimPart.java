/*
 * Shoots bursts of small tinted, glowing stars out from each touch. Every onTouch call adds ten
 * particles, and endTime is extended to cover the latest one. Each particle is an AnimImage with
 * one of two star bitmaps, a random colour, and animators for size, drift, fade and brightness.
 * The constructor loads three shared static bitmaps and bakes a blurred copy of the third into the
 * centre of the first two, so only those two are drawn. Loading and recycling are gated by the
 * base class's create/delete object record.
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
 * 小彩星
 */
public class ColorStarAnimPart extends AbsTouchAnimPart{
    private static String[] paths = new String[]{
            "touchanim/colorstar/01.webp",
            "touchanim/colorstar/02.webp",
            "touchanim/colorstar/03.webp"
    };
    /**
     * After construction, slots 0 and 1 hold the glow-baked copies and slot 2 holds the plain blur
     * source.
     */
    private static Bitmap[] bmps = new Bitmap[3];

    private String[] colors = new String[]{
            "006ffe",//蓝色
            "ffee03",//黄色
            "4bfc27",//绿色
            "f63937",//红色
            "fb2bbb",//粉色
    };

    public ColorStarAnimPart(Context context, long startTime){
        super(context, startTime);
        if(addCreateObjectRecord(ColorStarAnimPart.class)){
            for(int i = 0; i < paths.length; i++){
                // The lock is the static array itself, so other code synchronizing on bmps waits
                // while a slot is written.
                synchronized (bmps) {
                    bmps[i] = ImageViewRecycler.loadBitmap(context.getResources(), paths[i]);
                }
            }

            //把03.webp模糊后画到前两张图的中心
            if(paths.length > 2 && bmps[paths.length - 1] != null){
                for(int i = 0; i < paths.length - 1; i++){
                    // Canvas needs a mutable bitmap, so drawing happens on a mutable ARGB_8888
                    // copy; if copy returns null the original stays in its slot.
                    Bitmap bm = bmps[i].copy(Bitmap.Config.ARGB_8888, true);
                    if(bm == null){
                        continue;
                    }
                    Canvas canvas = new Canvas(bm);
                    Paint paint = new Paint();
                    // A NORMAL blur with radius 100 spreads the third image both inside and
                    // outside its edges, making a soft glow.
                    paint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
                    // The glow fills a centred half-size rectangle. For example, with a 101 px
                    // wide star, w/2 = 50 and left = (101 - 50) / 2 = 25, so it covers 25 to 75.
                    int left = (canvas.getWidth() - canvas.getWidth() / 2)/2;
                    int top = (canvas.getHeight() - canvas.getHeight() / 2)/2;
                    Rect src = new Rect(0, 0, bmps[2].getWidth(), bmps[2].getHeight());
                    RectF dst = new RectF(left, top, left + canvas.getWidth() / 2, top + canvas.getHeight() / 2);
                    canvas.drawBitmap(bmps[2], src, dst, paint);
                    // The copy replaces the slot, so the glow version is what addAnimImage draws
                    // and onRelease recycles.
                    bmps[i] = bm;
                }
            }
        }
    }

    /**
     * 添加一个特效
     * @param x 触屏的X位置(相对于控件的)
     * @param y 触屏的Y位置(相对于控件的)
     * @param timeBase time减startTime为x,y点画面的时间
     */
    private void addAnimImage(float x, float y, long timeBase){

        if(bmps == null){
            return;
        }

        AnimImage animImage = new AnimImage(context);
        // Only slots 0 and 1 are drawn; slot 2 serves only as the blur source.
        int index = random.nextInt(2);//选择01或02图片
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bmps[index]);
        animImage.setImages(bitmapList);

        //随机选择一种颜色
        int colorIndex = random.nextInt(colors.length);
        // Each pair of hex digits becomes a 0 to 1 channel; for example, "006ffe" gives 0.0,
        // 111/255 ≈ 0.435 and 1.0.
        animImage.setRGB(Integer.valueOf(colors[colorIndex].substring(0, 2), 16) / 255f,
                Integer.valueOf(colors[colorIndex].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[colorIndex].substring(4, 6), 16) / 255f);

        // duration must be at least 30 for nextInt; the 0 to duration/30-1 offset keeps a burst of
        // ten from starting in lockstep.
        long start = timeBase + random.nextInt((int) duration / 30);//左边是动画的时间点,基于触摸过程的时间,而不是整个视频的,所以要用time-startTime
        // The lifetime adds 101 to 200 ms; for example, with duration 900 the start offset is 0 to
        // 29 ms and the lifetime is 1001 to 1100 ms.
        long end = start + duration - (random.nextInt(100) - 200);//左边是动画结束的时间点,基于触摸过程的时间
        //更新总时长,延长
        if(endTime < startTime + end){
            endTime = startTime + end;
        }
        long tempDur = end - start;
        animImage.setStartTime(start);//设置开始时间(相对这次触摸的总时间而言的)
        animImage.setEndTime(end);//设置结束时间(相对这次触摸的总时间而言的)

        int jt = getIValueFromRelative(20);//抖动的偏差
        // jt must be positive; the jitter adds 0 to jt-1 to the base width and only pushes right
        // and down of the centred start.
        int width = getIValueFromRelative(index == 0 ? 30 : 43) + random.nextInt(jt);//01宽度30,02宽度43
        int height = Math.round(width / animImage.getWhScale());

        animImage.setX(x + random.nextInt(jt) - width / 2);//起始点X坐标(相对于控件的)
        animImage.setY(y + random.nextInt(jt) - height / 2);//起始点Y坐标(相对于控件的)
        animImage.setShowWidth(width);

        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();

        //宽度动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,
                "showWidth",
                width, width + getIValueFromRelative(40));
        setAnim(animator, tempDur);
        animList.add(animator);

        //y轴位移动画
        animator = ObjectAnimator.ofFloat(animImage,
                "y", animImage.getY(),
                animImage.getY() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)));
        setAnim(animator, tempDur);
        animList.add(animator);

        //x轴位移动画
        animator = ObjectAnimator.ofFloat(animImage,
                "x", animImage.getX(),
                animImage.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)));
        setAnim(animator, tempDur);
        animList.add(animator);

        //透明度动画
        animator = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        setAnim(animator, tempDur);
        animList.add(animator);
        //亮度动画
        animator = ObjectAnimator.ofInt(animImage, "brightness", 60, random.nextInt(2) == 0 ? 150 : 170);
        animator.setDuration(tempDur);//动画时长
        animator.setInterpolator(new DecelerateInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
        animList.add(animator);

        animImage.setAnimators(animList);
        animImages.add(animImage);
    }

    private void setAnim(ObjectAnimator animator, long tempDur){
        animator.setDuration(tempDur);//动画时长
        animator.setInterpolator(new LinearInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so hash-based collections rely on equals to
        // tell instances apart.
        return 1505487097;
    }

    @Override
    public void onRelease() {
        // Recycles all three shared bitmaps and clears the slots only when delCreateObjectRecord
        // returns true.
        if(delCreateObjectRecord(ColorStarAnimPart.class)){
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
        // Unlike the throttled parts, every call adds ten particles and isFirst is not consulted,
        // so the particle count grows with each touch event.
        for(int i = 0; i < 10; i++){
            addAnimImage(x, y, time - startTime);
        }

        lastAddTime = time;
    }
}
