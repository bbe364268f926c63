/*
 * Draws a row of hanging socks that bob up and down on white strings, with twinkling stars
 * scattered above them. The sock and star bitmaps are static, loaded once per recorded class
 * creation and freed in onRelease when the last record is removed. On its first call onTouch hangs
 * one sock per bitmap and adds a star, then adds another star each time more than duration/15 has
 * passed. onDraw lets the base class draw the images and then draws a string line from the top
 * edge down to each sock, using the offsets held by the inner SocksAnimImage type.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CDSocksFramePart extends AbsTouchAnimPart {
    private static Bitmap bitmapLine,bitmapStar;
    private Paint paint;
    /**
     * Line thickness in canvas units; it is 0 until onTouch first sets it, and Android draws a
     * stroke width of 0 as a hairline.
     */
    private int strokeWidth;
    /**
     * Sock bitmaps in display order; the slot index decides the horizontal position and the string
     * offset in addAnimImage1.
     */
    private static String[] paths = {"frame/cd_socks/01.webp", "frame/cd_socks/02.webp", "frame/cd_socks/03.webp", "frame/cd_socks/04.webp", "frame/cd_socks/05.webp", "frame/cd_socks/09.webp", "frame/cd_socks/06.webp", "frame/cd_socks/07.webp",};
    private static String []pathStar={"frame/cd_socks/1.webp"};
    private static Bitmap[] bmps = new Bitmap[paths.length];

    public CDSocksFramePart(Context context, long duration) {
        super(context, duration);
        // Star and sock assets are only decoded when addCreateObjectRecord returns true; later
        // instances share the static bitmaps.
        if (addCreateObjectRecord(CDSocksFramePart.class)) {
            bitmapStar=getImageFromAssets(pathStar[0]);
            for (int i = 0; i < paths.length; i++) {
                bmps[i] = getImageFromAssets(paths[i]);
            }
        }

        paint=new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }


    /**
     * Adds one star at a random spot that twinkles for duration ms. The x and y arguments are
     * unused.
     */
    private void addAnimImage(int x, int y, long time) {
        if (bitmapStar == null) {
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        if (bitmapStar == null || bitmapStar.isRecycled()) {
            return;
        }
        bitmapList.add(bitmapStar);
        animImage.setImages(bitmapList);

        //动画开始时间
        long startTime = time ;
        animImage.setStartTime(startTime);
        //动画结束时间
        long endTime = startTime + duration ;
        animImage.setEndTime(endTime);
        animImage.setAlpha(255);
        //图片显示比例
        int showWidth = getIValueFromRelative(20)+getIValueFromRelative(random.nextInt(30));
        animImage.setShowWidth(showWidth);

        int xPosition=(int)canvasWidth<20?20:(int)canvasWidth;
        int yPosition = (int) this.canvasHeight;

        // The x bound is 30 less than the canvas width, so stars keep clear of the right edge; y
        // spans 0 to 398 relative units.
        animImage.setX(random.nextInt(xPosition-30));
        animImage.setY(getIValueFromRelative(random.nextInt(399)));

        List<ValueAnimator> animatorList = new ArrayList<>();//动画集合

        // Eleven keyframes alternate between full and dim brightness five times and then fade to
        // 0. With duration 5000 each of the 10 steps lasts 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{255,106,255,106,255,106,255,106,255,106,0});
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animatorList.add(animator);

        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * Hangs sock number in its fixed slot; number must be a valid index into bmps. The sock fades
     * in over duration and then bobs forever.
     */
    private void addAnimImage1(int x, int y, long time,int number) {
        if (bmps == null) {
            return;
        }
        SocksAnimImage animImage = new SocksAnimImage(context);
        List<Bitmap> bitmapList = new ArrayList<>();
        if (bmps[number] == null || bmps[number].isRecycled()) {
            return;
        }
        bitmapList.add(bmps[number]);
        animImage.setImages(bitmapList);

        //动画开始时间
        long startTime = time + random.nextInt(1000);
        animImage.setStartTime(startTime);
        //动画结束时间
        long endTime = Long.MAX_VALUE;
        animImage.setEndTime(endTime);

        int iWidth=bmps[number].getWidth();
        if (AppContextHolder.isPad){
            iWidth*=2;
        }

        //图片显示比例
        int showWidth = (int)(iWidth*0.8f);

        // Slots are 135 units apart on a 1080-wide layout, so the eight socks span 0 to 945.
        // Example: canvasWidth 720 puts slot 2 at 180 px.
        float xPosition =getIWidthFromRelative(number*135);

        animImage.setShowWidth(getIWidthFromRelative(showWidth));
        animImage.setX(number==3?xPosition+getIValueFromRelative(20):xPosition);
        animImage.setAlpha(255);

        List<ValueAnimator> animatorList = new ArrayList<>();//动画集合

        // Moves down by 100 relative units and back; with REVERSE and INFINITE repeats the sock
        // keeps bobbing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animImage, "y", 0,getIValueFromRelative(100),0);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animatorList.add(animator);

        ObjectAnimator animator1=ObjectAnimator.ofInt(animImage, "alpha", new int[]{0, 255});
        animator1.setDuration(duration);
        animatorList.add(animator1);

        animImage.setAnimators(animatorList);
        animImages.add(animImage);

        // Per-image horizontal correction from the sock's center to where its string should
        // attach, read by onDraw.
        switch (number){
            case 0:
                animImage.setxOffset(getIWidthFromRelative(8));
                break;
            case 1:
                animImage.setxOffset(-getIWidthFromRelative(14));
                break;
            case 2:
                animImage.setxOffset(-getIWidthFromRelative(4));
                break;
            case 3:
                animImage.setxOffset(getIWidthFromRelative(12));
                break;
            case 4:
                animImage.setxOffset(getIWidthFromRelative(4));
                break;
            case 5:
                animImage.setxOffset(-getIWidthFromRelative(6));
                break;
            case 6:
            case 7:
                animImage.setxOffset(getIWidthFromRelative(4));
                break;
        }
        animImage.setyoffset(getIWidthFromRelative(1));
    }


    /**
     * Scales a value given on a 1080-wide layout to the current canvas width, rounded to an int.
     * Example: canvasWidth 720 and f 135 give round(720 * 0.125) = 90.
     */
    public int getIWidthFromRelative(float f) {
        float f2 = this.canvasWidth;
        return Math.round(f2 * (f / 1080));
    }


    @Override
    public int hashCode() {

        return 392370514;
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        super.onDraw(canvas, time);

        // The drawing canvas can differ in size from canvasWidth, so positions and stroke width
        // are multiplied by this ratio. Example: canvasWidth 1080 and a 540 px canvas give 0.5.
        float scale=canvas.getWidth()/canvasWidth;
        float scaleStrokeWidth=strokeWidth*scale;
        paint.setStrokeWidth(scaleStrokeWidth);
        for (AnimImage animImage : animImages){
            if (animImage instanceof SocksAnimImage){
                SocksAnimImage socksAnimImage=(SocksAnimImage)animImage;
                // The string starts from the sock's horizontal center, shifted by half the stroke
                // and by the sock's xOffset.
                float point_x=socksAnimImage.getX()+socksAnimImage.getShowWidth()/2.0f;
                float xOffset=socksAnimImage.getxOffset();
                float p_x= (point_x- scaleStrokeWidth/2+xOffset)*scale;
                float p_y=socksAnimImage.getY();
                float yoffset=socksAnimImage.getyoffset();
                // The string uses the sock's current alpha, so it fades in together with the sock.
                paint.setAlpha(animImage.getAlpha());
                // Runs from the top edge down to the sock's current animated y plus its yoffset,
                // so the string follows the bobbing.
                canvas.drawLine(p_x,0, p_x, (p_y+yoffset)*scale,paint);
            }
        }
    }

    @Override
    public void onRelease() {
        // Bitmaps are freed only when delCreateObjectRecord returns true. Nulling them makes
        // addAnimImage and addAnimImage1 return early instead of using recycled images.
        if (delCreateObjectRecord(CDSocksFramePart.class)) {
            if (bitmapStar!=null&&!bitmapStar.isRecycled()){
                bitmapStar.recycle();
                bitmapStar=null;
            }
            for (Bitmap b:bmps){
                if (b!=null&&!b.isRecycled()){
                    b.recycle();
                }
            }
            for (int i=0;i<bmps.length;i++){
                bmps[i]=null;
            }
            if (bitmapLine!=null&&!bitmapLine.isRecycled()){
                bitmapLine.recycle();
                bitmapLine=null;
            }

        }
    }

    @Override
    protected void onTouch(float p_x, float p_y, long time) {
        // Recomputed on every call because it depends on the current canvasWidth.
        strokeWidth=getIWidthFromRelative(6);
        if (isFirst){
            addAnimImage(0,0,time-startTime);
            // Hangs one sock for each of the loaded bitmaps, in slot order.
            for (int j=0;j<bmps.length;j++){
                addAnimImage1(0,0,time-startTime,j);
            }
            isFirst=false;
            lastAddTime=time;
        }
        // After the first batch, one star is added whenever more than duration/15 has passed since
        // the last add.
        if (Math.abs(time - lastAddTime) > duration/15) {
            addAnimImage(0, 0, time - this.startTime);
            lastAddTime = time;
        }
    }

    /**
     * AnimImage with the string's attachment offsets, which onDraw applies when drawing each
     * string line.
     */
    class SocksAnimImage extends AnimImage{
        private float xOffset,yoffset;
        public SocksAnimImage(Context context) {
            super(context);
        }

        public float getxOffset() {
            return xOffset;
        }

        public float getyoffset() {
            return yoffset;
        }

        public void setxOffset(float xOffset) {
            this.xOffset = xOffset;
        }

        public void setyoffset(float yoffset) {
            this.yoffset = yoffset;
        }
    }

}
