/*
 * Emits pairs of tinted heart stickers that drift in a random direction and fade out near each
 * touch point. onTouch decides when to spawn. addAnimImage picks a colour, clamps the spawn box to
 * the canvas and builds an AnimImage with linear animators set up by setAnim. It then appends that
 * image to animImages and extends endTime. A single static heart bitmap is shared by all
 * instances; it is loaded in the constructor and recycled in onRelease, both gated by the base
 * class's object record.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 多彩的爱心
 */
public class ColorHeartAnimPart extends AbsTouchAnimPart{
    private static Bitmap bmp;

    /**
     * Six-digit hex RGB strings; the duplicates weight the draw, so this red is picked four times
     * in seven.
     */
    private String[] colors=new String[]{
            "FF003D",
            "FF003D",
            "F6FF24",//黄色
            "00FFCE",//青色
            "8D00FF",//紫色
            "FF003D",//红色
            "FF003D",
    };

    public ColorHeartAnimPart(Context context, long startTime){
        super(context, startTime);
        // Loads only when addCreateObjectRecord returns true; otherwise the static bitmap already
        // held is reused.
        if(addCreateObjectRecord(ColorHeartAnimPart.class)){
            bmp = getImageFromAssets("touchanim/heart/heart_default.webp");
        }
    }

    /**
     * 添加一个特效
     * @param x 触屏的X位置(相对于控件的)
     * @param y 触屏的Y位置(相对于控件的)
     * @param timeBase time减startTime为x,y点画面的时间
     */
    private void addAnimImage(float x, float y, long timeBase){
        if(bmp == null){
            return;
        }

        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();
        bitmapList.add(bmp);
        animImage.setImages(bitmapList);
        int index = random.nextInt(colors.length);//随机选择颜色
        // Each pair of hex digits becomes a 0 to 1 channel; for example, "FF003D" gives 1.0, 0.0
        // and 61/255 ≈ 0.239.
        animImage.setRGB(Integer.valueOf(colors[index].substring(0, 2), 16) / 255f,
                Integer.valueOf(colors[index].substring(2, 4), 16) / 255f,
                Integer.valueOf(colors[index].substring(4, 6), 16) / 255f);

        // duration/16 must be at least 1 for nextInt.
        long start = timeBase + random.nextInt((int) duration / 16);//左边是动画的时间点,基于触摸过程的时间,而不是整个视频的,所以要用time-startTime
        // Subtracting (0..99 - 200) adds 101 to 200 ms. For example, with duration 800 a heart
        // starts 0 to 49 ms after the touch and lives 901 to 1000 ms.
        long end = start + duration - (random.nextInt(100) - 200);//左边是动画结束的时间点,基于触摸过程的时间
        //更新总时长,延长
        if(endTime < startTime + end){
            endTime = startTime + end;
        }
        long tempDur = end - start;
        animImage.setStartTime(start);//设置开始时间(相对这次触摸的总时间而言的)
        animImage.setEndTime(end);//设置结束时间(相对这次触摸的总时间而言的)

        // maxX and maxY come from the unclamped point. For example, if 100 relative units were 100
        // px, x = -30 gives maxX 70, x is then clamped to 0, and the range is 70 px.
        float maxX = x + getFValueFromRelative(100);
        float maxY = y + getFValueFromRelative(100);
        if(x < 0){//控制区域
            x = 0;
        }
        if(maxX > canvasWidth){
            maxX = canvasWidth;
        }
        if(y < 0){
            y = 0;
        }
        if(maxY > canvasHeight){
            maxY = canvasHeight;
        }

        int jt = getIValueFromRelative(20);
        // Width is 99 relative units plus 0 to jt-1 of jitter; height follows the bitmap's aspect
        // ratio.
        int width = getIValueFromRelative(99) + random.nextInt(jt);
        int height = Math.round(width / animImage.getWhScale());

        int wR = ((int) (maxX -x));//触摸点的范围
        int hR = ((int) (maxY -y));
        // A touch at or beyond the far canvas edge leaves no room; the fallback of 10 keeps
        // nextInt's bound positive.
        if(wR < 1){
            wR = 10;
        }
        if(hR < 1){
            hR = 10;
        }

        animImage.setX(x+random.nextInt(wR) - width / 2);//起始点X坐标(相对于控件的)
        animImage.setY(y + random.nextInt(hR) - height / 2);//起始点Y坐标(相对于控件的)
        animImage.setShowWidth(width);

        List<ValueAnimator> animList = new ArrayList<ValueAnimator>();

        //y轴的动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage,
                "y", animImage.getY(),
                animImage.getY() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)));
        setAnim(animator, tempDur);
        animList.add(animator);

        //x轴的动画
        animator = ObjectAnimator.ofFloat(animImage,
                "x", animImage.getX(),
                animImage.getX() - getIValueFromRelative(100) + random.nextInt(getIValueFromRelative(200)));
        setAnim(animator, tempDur);
        animList.add(animator);

        //透明度的动画
        if(index == 0) {
            animator = ObjectAnimator.ofInt(animImage, "alpha", 128, 120, 110, 0);
        }else if (index == 1){
            animator = ObjectAnimator.ofInt(animImage, "alpha", 64, 60, 50, 0);
        } else{
            animator = ObjectAnimator.ofInt(animImage, "alpha", 255, 250, 240, 0);
        }
        setAnim(animator, tempDur);
        animList.add(animator);

        animImage.setAnimators(animList);
        animImages.add(animImage);
    }

    /**
     * Shared setup for the one-shot linear animators; the caller still adds each animator to the
     * list.
     */
    private void setAnim(ObjectAnimator animator, long tempDur){
        animator.setDuration(tempDur);//动画时长
        animator.setInterpolator(new LinearInterpolator());//动画插值器
        animator.setRepeatCount(0);//动画重复的次数
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, so hash-based collections rely on equals to
        // tell instances apart.
        return 1962995079;
    }

    @Override
    public void onRelease() {
        // Recycles and clears the shared heart only when delCreateObjectRecord returns true.
        if(delCreateObjectRecord(ColorHeartAnimPart.class)){
            if(bmp != null && !bmp.isRecycled()){
                bmp.recycle();
                bmp = null;
            }
        }
    }

    @Override
    protected void onTouch(float x, float y, long time) {
        // The first touch adds a pair at once; the gap check below then sees zero elapsed time, so
        // no second pair follows.
        if(isFirst){
            for(int i = 0; i < 2; i++){
                addAnimImage(x, y, time - startTime);
            }
            isFirst = false;
            lastAddTime = time;
        }
        // Later pairs come whenever more than duration/16 ms have passed since the last batch, so
        // the spawn rate scales with duration.
        if(Math.abs(time - lastAddTime) > duration / 16){
            for(int i = 0; i < 2; i++){
                addAnimImage(x, y, time - startTime);
            }
            lastAddTime = time;
        }
    }

}
