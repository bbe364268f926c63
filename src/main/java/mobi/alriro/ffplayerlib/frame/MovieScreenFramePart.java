/*
 * Draws black rectangles over the canvas while playback is between startTime and endTime, both
 * ends inclusive. Subclasses supply the rectangles by filling the list passed to onBuild from the
 * constructor. On each draw, every ScreenMask first moves each of its animators to the elapsed
 * time. It then converts its four ratio fields into pixels using the canvas size and fills that
 * rectangle, expanded by blurRadius when blur is on.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ValueAnimator;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public abstract class MovieScreenFramePart extends FramePart {

    /**
     * Field initializers run before the constructor body, so the list exists when onBuild is
     * called.
     */
    private List<ScreenMask> screenMasks=new ArrayList<ScreenMask>();

    public MovieScreenFramePart(){
        this(0,0,0,0f,0f);
    }

    public MovieScreenFramePart(int order,long startTime,long endTime,
                                float leftRatio,float topRatio){
        super(order,startTime,endTime,leftRatio,topRatio);
        // onBuild runs inside the base constructor, before a subclass's own field initializers
        // have run.
        onBuild(screenMasks);
    }

    @Override
    public void draw(Canvas canvas, long currentPlayTime) {
        if(startTime>currentPlayTime || currentPlayTime>endTime){
            return;
        }

        // Masks receive time relative to this part's start, not absolute play time.
        long playTime=currentPlayTime-startTime;
        for(ScreenMask screenMask:screenMasks){
            screenMask.draw(canvas,playTime);
        }
    }

    public abstract void onBuild(List<ScreenMask> screenMasks);

    static public class ScreenMask{
        private float xStartRatio,yStartRatio;
        private float xEndRatio,yEndRatio;

        private boolean isBlur;
        /**
         * One dip, converted to pixels in the ScreenMask constructor.
         */
        private int blurRadius=1;

        private Paint paint=new Paint();

        private List<ValueAnimator> animators=new ArrayList<ValueAnimator>();

        public ScreenMask(){
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            blurRadius=DisplayUtil.dipToPx(AppContextHolder.context,blurRadius);
        }

        public void draw(Canvas canvas,long playTime){
            for(ValueAnimator animToo:animators){
                // Animators whose start delay is still ahead are left as they are. Others are
                // positioned relative to their delay: with delay 500 and playTime 800, they are
                // set to 300.
                if(playTime>=animToo.getStartDelay()) {
                    animToo.setCurrentPlayTime(playTime - animToo.getStartDelay());
                }
            }

            // Ratios are fractions of the canvas size. With x from 0 to 1 and y from 0 to 0.1 on a
            // 1920x1080 canvas, this gives a bar 1920 wide and 108 tall at the top.
            float left=xStartRatio * canvas.getWidth();
            float top=yStartRatio * canvas.getHeight();
            float right=xEndRatio * canvas.getWidth();
            float bottom=yEndRatio * canvas.getHeight();
            if(isBlur){
                // When blurred, the rectangle grows by blurRadius on every side so the softened
                // edge reaches past the ratio bounds.
                canvas.drawRect(left-blurRadius,top-blurRadius,right+blurRadius,bottom+blurRadius,paint);
            }else{
                canvas.drawRect(left,top,right,bottom,paint);
            }
        }

        public float getXEndRatio() {
            return xEndRatio;
        }

        public float getXStartRatio() {
            return xStartRatio;
        }

        public float getYEndRatio() {
            return yEndRatio;
        }

        public float getYStartRatio() {
            return yStartRatio;
        }

        /**
         * Appends to the animators already present instead of replacing them.
         */
        public void setAnimators(ValueAnimator... animators) {
            for(ValueAnimator va:animators){
                this.animators.add(va);
            }
        }

        public void setBlur(boolean isBlur) {
            this.isBlur = isBlur;
            // The blur radius is a fixed 3 px, independent of blurRadius.
            paint.setMaskFilter(isBlur?new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL):null);
        }

        public void setXEndRatio(float xEndRatio) {
            this.xEndRatio = xEndRatio;
        }

        public void setXStartRatio(float xStartRatio) {
            this.xStartRatio = xStartRatio;
        }

        public void setYEndRatio(float yEndRatio) {
            this.yEndRatio = yEndRatio;
        }

        public void setYStartRatio(float yStartRatio) {
            this.yStartRatio = yStartRatio;
        }
    }
}
