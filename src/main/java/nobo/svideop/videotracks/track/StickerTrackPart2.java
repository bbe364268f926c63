/*
 * Draws a sticker's block on the timeline. Normally it is a rounded body rectangle; when flagged
 * small it is a thin horizontal line. When selected it adds white side thumbs and a border. The
 * block's position lives in the inherited location rect, and updateDrawData derives the thumb,
 * thumb-touch and body-touch rectangles from it. Thumb drags, vertical moves and update() rerun
 * it, but setLocation alone does not, so call update() after placing the block. Thumb drags change
 * only pixels, while changeStartTime and changeEndTime write times into a VideoSticker part,
 * keeping at least minDuration between them.
 */
package nobo.svideop.videotracks.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;

public class StickerTrackPart2 extends TrackPart {
    /**
     * Smallest gap, in the part's time units, that changeStartTime and changeEndTime keep between
     * start and end.
     */
    protected long minDuration = 500;

    private Context context = TracksConfig.context;

    /**
     * minBodyWidth is both the narrowest drawn body and the stroke width of the small-mode line;
     * clipOffset is how far the left edge lies before the visible start.
     */
    protected float thumbWidth,minWidth,plusSize,minBodyWidth,clipOffset;

    protected Paint thumbPaint;

    protected Paint bodyPaint;

    protected Paint smallLinePaint;

    protected Paint plusPaint;

    protected RectF bodyRect,touchRect,leftThumbRect,rightThumbRect,leftTouchRect,rightTouchRect;

    protected Paint borderPaint;



    public StickerTrackPart2(){
        super();
        trackHeight = DisplayUtil.dip2px(context,28);
        leftPadding = rightPadding = DisplayUtil.dip2px(context,1);
        thumbWidth = DisplayUtil.dip2px(context,14);
        minWidth = DisplayUtil.dip2px(context,30);
        plusSize = DisplayUtil.dip2px(context,10);

        minBodyWidth = DisplayUtil.dip2px(context,6);

        bodyPaint = new Paint();
        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setStrokeWidth(DisplayUtil.dip2px(context,1));
        bodyRect = new RectF();
        smallLinePaint = new Paint();
        smallLinePaint.setStrokeWidth(minBodyWidth);
        smallLinePaint.setStyle(Paint.Style.FILL);
        smallLinePaint.setColor(Color.WHITE);
        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dip2px(context,2));
        borderPaint.setColor(Color.WHITE);
        plusPaint = new Paint();
        plusPaint.setStyle(Paint.Style.FILL);
        plusPaint.setStrokeCap(Paint.Cap.ROUND);
        plusPaint.setStrokeWidth(DisplayUtil.dip2px(context,2));
        touchRect = new RectF();
        leftThumbRect = new RectF();
        rightThumbRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
    }

    /**
     * The rectangles built here are read by draw and the select* hit tests, so it must run after
     * every change to location. Each thumb is thumbWidth wide and 1dp taller above and below the
     * body. With thumbWidth 14, padding 1 and ext 1 (dp), the left thumb spans left-12..left+2 and
     * the right thumb spans right-2..right+12, so both sit mostly outside the body.
     */
    private void updateDrawData(){
        final float top = location.top;
        final float bottom = location.bottom;
        final float verticalExt = DisplayUtil.dip2px(context,1);
        final float thumbExt = DisplayUtil.dip2px(context,1);

        float leftMargin = thumbExt + leftPadding;
        float leftValue = location.left - thumbWidth +leftMargin;
        float rightValue = location.right - leftMargin;
        leftThumbRect.set(leftValue,top-verticalExt,leftValue+thumbWidth,bottom+verticalExt);
        rightThumbRect.set(rightValue,top-verticalExt, rightValue+thumbWidth,bottom+verticalExt);
        final float dft05mm = DisplayUtil.dip2px(context,25);
        final float dft2mm = DisplayUtil.dip2px(context,7);
        final float dft2mmExtV = DisplayUtil.dip2px(context,7);
        final float dft2mmExtH= DisplayUtil.dip2px(context,7);
        // The body touch area is the location grown by 7dp on every side.
        touchRect.set(
                location.left-dft2mmExtH
                ,location.top-dft2mmExtH
                ,location.right+dft2mmExtH
                ,location.bottom+dft2mmExtH);
        // The thumb touch areas reach 25dp outward and 7dp inward, so a tap just past the edge
        // grabs the thumb.
        leftTouchRect.set(
                leftThumbRect.left-dft05mm
                ,leftThumbRect.top-dft2mmExtV
                ,leftThumbRect.right+dft2mm
                ,leftThumbRect.bottom+dft2mmExtV);
        rightTouchRect.set(
                rightThumbRect.left-dft2mm
                ,rightThumbRect.top-dft2mmExtV
                ,rightThumbRect.right+dft05mm
                ,rightThumbRect.bottom+dft2mmExtV);
    }


    /**
     * True when either end of target falls inside this block's padded span, or target spans it
     * entirely. With this block at 100..200 and padding 1 (so 99..201), a target at 150..300
     * overlaps, but a target at 250..300 does not.
     */
    @Override
    public boolean contains(TrackPart target) {
        double l = location.left-leftPadding;
        double r = location.right+rightPadding;
        double ol = target.getLeftValue();
        double or = target.getRightValue();
        return (l <= ol && ol <= r)
                ||(l <= or && or <= r)
                || (ol <= l && r <= or);
    }


    @Override
    public void setAlpha(int alpha) {
        bodyPaint.setAlpha(alpha);
        // An alpha above 204 leaves the small line's alpha as it was.
        if(alpha<=204){
            smallLinePaint.setAlpha(alpha);
        }
        thumbPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        plusPaint.setAlpha(alpha);
    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return leftTouchRect.contains(x,y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightTouchRect.contains(x,y);
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // A small block can't be grabbed by its body, though its thumb areas still answer.
        return !isSmall && touchRect.contains(x,y);
    }

    @Override
    public void setTopMobile(float top) {
        location.top = top;
        location.bottom = top+trackHeight;
    }



    @Override
    public void setBottomMoblie(float bottom) {
        location.bottom = bottom;
        location.top = location.bottom - trackHeight;
    }

    @Override
    public void postLeftThumb(float offset) {
        float newLeft = location.left + offset;
        // The drag is refused if the left edge would reach or pass the right edge; the time
        // minimum is enforced separately in changeStartTime.
        if(newLeft < location.right){
            location.left = newLeft;
            updateDrawData();
        }
    }

    @Override
    public void postRightThumb(float offset) {
       float newRight = location.right+offset;
        if(newRight > location.left){
            location.right = newRight;
            updateDrawData();
        }
    }



    @Override
    public void postCenterMobile(float xOffset, float yOffset) {

    }

    @Override
    public void postTopMobile(float yOffset) {
        // The base method moves top and bottom together; the thumbs and touch areas must then be
        // rebuilt.
        super.postTopMobile(yOffset);
        updateDrawData();
    }
    @Override
    public void postBottomMobile(float yOffset) {
        super.postBottomMobile(yOffset);
        updateDrawData();
    }

    @Override
    public void movePart(float xOffset, float yOffset) {

    }

    @Override
    public void draw(Canvas canvas) {
        // In small mode a line is drawn at mid-height between the padded edges; if padding exceeds
        // the width, it collapses to a point.
        if(isSmall){
            float py = location.top+location.height()/2;
            float pxLeft = location.left+leftPadding+0;
            float pxRight = location.right-rightPadding-0;
            if(pxRight < pxLeft){
                pxRight = pxLeft;
            }
            canvas.drawLine(pxLeft,py,pxRight,py,smallLinePaint);
        }else {
            //draw track
            float l = location.left+leftPadding;
            float r = location.right-rightPadding;
            // A block narrower than minBodyWidth is widened from its left edge, so it stays
            // visible.
            if(r - minBodyWidth < l){
                r = l +minBodyWidth;
            }
            bodyRect.set(l,location.top,r,location.bottom);
            float cornerRadius = DisplayUtil.dip2px(context,2);
            canvas.drawRoundRect(bodyRect,cornerRadius,cornerRadius,bodyPaint);
        }
        //draw select
        if(isSelect){
            // The selection border follows bodyRect, which is set only by the non-small branch.
            RectF bg = new RectF(bodyRect.left-0,bodyRect.top,bodyRect.right+0,bodyRect.bottom);
            float thumbCornerRadius = DisplayUtil.dip2px(context,3);
            //draw thumb
            canvas.drawRoundRect(leftThumbRect,thumbCornerRadius,thumbCornerRadius,thumbPaint);
            canvas.drawRoundRect(rightThumbRect,thumbCornerRadius,thumbCornerRadius,thumbPaint);
            canvas.drawRoundRect(bg,0,0,borderPaint);
            //draw plus
            float lpX = leftThumbRect.left +leftThumbRect.width()/2;
            float lpY = leftThumbRect.top +(leftThumbRect.height()-plusSize)/2;
            float rpX = rightThumbRect.left +rightThumbRect.width()/2;
            float rpY = rightThumbRect.top +(rightThumbRect.height()-plusSize)/2;
            canvas.drawLine(lpX,lpY,lpX,lpY+plusSize,plusPaint);
            canvas.drawLine(rpX,rpY,rpX,rpY+plusSize,plusPaint);
        }
    }

    @Override
    public void changeStartTime(long time) {
        // Parts that aren't VideoStickers are ignored. With end 3000, minDuration 500 and a
        // requested start of 2700, the start is clamped to 2500.
        if(part instanceof VideoSticker){
            VideoSticker vp = (VideoSticker)part;
            long endTime = vp.getEndTime();
            if(endTime - time < minDuration){
                time = endTime - minDuration;
            }
            vp.setStartTime(time);
        }
    }

    @Override
    public void changeEndTime(long time) {
        if(part instanceof VideoSticker){
            VideoSticker vp = (VideoSticker)part;
            long startTime = vp.getStartTime();
            // With start 1000 and a requested end of 1200, the end is raised to 1500.
            if(time - startTime < minDuration){
                time = startTime +minDuration;
            }
            vp.setEndTime(time);
        }
    }

    @Override
    public void setVisibleRange(float visibleStart, float visibleEnd) {
        super.setVisibleRange(visibleStart, visibleEnd);
        final float left = getLeftValue();
        // With visibleStart 100 and left 40, clipOffset is 60; with left 150 it is 0.
        clipOffset = left<this.visibleStart?this.visibleStart-left:0;
    }

    @Override
    public void update(){
        // The base update recomputes the time and widths first, then the drawing rectangles follow
        // the current location.
        super.update();
        updateDrawData();
    }

}
