/*
 * Draws a marker for the transition at the head of a VideoPart. It is a grey rounded square
 * showing the transition's icon, or a short light bar when no icon is loaded; a collapsed block
 * with a transition is drawn pale and without the icon. The marker is neither drawn nor selectable
 * when the video part is shorter than 2000 in its length units, or when hideTrans is set. Unlike
 * the base class, postLocationData sets the rectangle outright and rebuilds a padded touch area.
 * update dereferences videoPart, so setVideoPart must come first.
 */
package nobo.svideop.videotracks.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;

public class TransitionTrackPart extends TrackPart {
    protected RectF drawPartRect,touchRect;
    /**
     * These start in dp; the constructor replaces them with pixel values.
     */
    private int xTouchOffset = 5,yTouchOffset=5;
    protected Context context = TracksConfig.context;
    protected VideoPart videoPart;
    protected Paint paint,linePaint;
    protected int bigWidth,bigHeight,iconSize,lineHeight;
    /**
     * Size used by update when the block is in small mode.
     */
    protected int smallHeight = DisplayUtil.dip2px(context,14),smallWidth = DisplayUtil.dip2px(context,4);

    /**
     * Kept because draw calls setColor each frame, which resets the paint's alpha, so it must be
     * reapplied.
     */
    protected int alpha = 255;

    protected boolean validTrans = true;
    protected Bitmap icon;
    protected VideoTransition videoTransition;
    /**
     * This isSmall hides the base field; setSmall, isSmall, draw and update here use this one.
     */
    protected boolean isSmall = false,hideTrans;

    public TransitionTrackPart(){
        super();
        trackWidth =  bigWidth = DisplayUtil.dip2px(context,20);
        trackHeight = bigHeight = DisplayUtil.dip2px(context,20);
        xTouchOffset = DisplayUtil.dip2px(context,xTouchOffset);
        yTouchOffset = DisplayUtil.dip2px(context,yTouchOffset);
        iconSize = DisplayUtil.dip2px(context,12);
        lineHeight = DisplayUtil.dip2px(context,6);
        drawPartRect = new RectF();
        touchRect = new RectF();
        paint = new Paint();
        paint.setColor(Color.parseColor("#757575"));
        paint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#E4E4E4"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(DisplayUtil.dip2px(context,2));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean contains(TrackPart target) {
        return false;
    }

    @Override
    public void setTopMobile(float top) {
        location.top = top;
        location.bottom = top+trackHeight;
    }

    @Override
    public void postLocationData(float vL, float vT, float vR, float vB) {
        // Positions are set, not added. The touch area is grown by the touch offsets, 5dp by
        // default.
        location.left = vL;
        location.right = vR;
        location.top = vT;
        location.bottom = vB;
        touchRect.set(location.left-xTouchOffset
                ,location.top-yTouchOffset
                ,location.right+xTouchOffset
                ,location.bottom+yTouchOffset);
    }

    @Override
    public void setBottomMoblie(float bottom) {
        location.bottom = bottom;
        location.top = location.bottom - trackHeight;
    }

    @Override
    public void postBottomMobile(float bl) {

    }

    @Override
    public void postLeftThumb(float offset) {

    }

    @Override
    public void postRightThumb(float offset) {

    }

    @Override
    public void postCenterMobile(float xOffset, float yOffset) {

    }

    @Override
    public void movePart(float xOffset, float yOffset) {
        // Only the drawn rectangle moves; touchRect is rebuilt only in postLocationData.
        location.left += xOffset;
        location.right += xOffset;
    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        if(validTrans && !hideTrans){
            return touchRect.contains(x,y);
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        linePaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if(validTrans && !hideTrans){
            drawPartRect.set(location.left,location.top,location.right,location.bottom);
            float rd = DisplayUtil.dip2px(context,2);
            // The pale colour is used only when the block is small and has a transition.
            paint.setColor(Color.parseColor(isSmall && videoTransition != null?"#f4f4f4":"#757575"));
            paint.setAlpha(alpha);
            canvas.drawRoundRect(drawPartRect,rd,rd,paint);
            if(!isSmall){
                if(icon != null && !icon.isRecycled()){
                    int width = iconSize;
                    // The height keeps the icon's aspect ratio: a 48x24 bitmap with iconSize 12
                    // becomes 12x6, then is centred in the block.
                    int height = Math.round((float)(icon.getHeight()*iconSize)/icon.getWidth());
                    int l = Math.round(drawPartRect.left+(drawPartRect.width()-width)/2);
                    int t = Math.round(drawPartRect.top+(drawPartRect.height()-height)/2);
                    canvas.drawBitmap(icon,new Rect(0,0,icon.getWidth(),icon.getHeight())
                            ,new Rect(l,t,l+width,t+height),null);
                }else {
                    // With no usable bitmap it retries loading the icon and draws a centred bar
                    // lineHeight tall meanwhile.
                    updateTransIcon();
                    int centerX = Math.round(drawPartRect.left+drawPartRect.width()/2);
                    int topY = Math.round(drawPartRect.top+(drawPartRect.height()-lineHeight)/2);
                    canvas.drawLine(centerX,topY,centerX,topY+lineHeight,linePaint);
                }
            }
        }
    }

    @Override
    public void changeStartTime(long time) {

    }

    @Override
    public void changeEndTime(long time) {

    }


    @Override
    public void update() {
        // A part shorter than 2000 units hides the marker and makes it unselectable.
        validTrans = videoPart.getLengthInTime() >= 2000;
        if(isSmall){
            trackWidth = smallWidth;
            trackHeight = smallHeight;
        }else {
            trackWidth = bigWidth;
            trackHeight = bigHeight;
        }
        updateTransIcon();
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    protected void updateTransIcon(){
        // The bitmap is fetched only when the head transition object changes by reference, not
        // every frame; a null transition clears the icon.
        if(videoPart != null && videoPart.getHeadTransition() != videoTransition){
            videoTransition = videoPart.getHeadTransition();
            icon = videoTransition!=null?videoTransition.getIconBitmap(TracksConfig.context):null;
        }
    }


    public void setVideoPart(VideoPart videoPart) {
        this.videoPart = videoPart;
        updateTransIcon();
    }

    @Override
    public void setSmall(boolean b) {
         isSmall = b;
    }

    public boolean isValidTrans() {
        return validTrans;
    }

    @Override
    public boolean isSmall() {
        return isSmall;
    }

    public boolean isHideTrans() {
        return hideTrans;
    }

    public void setHideTrans(boolean b) {
        hideTrans = b;
    }
}
