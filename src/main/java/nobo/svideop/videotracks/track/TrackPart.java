/*
 * Base for one block on an editing timeline. It holds the block's pixel rectangle (location), the
 * media Part it stands for, its padding and height, and flags for selection, small mode and
 * visibility. Subclasses supply drawing, thumb hit tests and time edits. The methods that move
 * location lock on the instance, but the getters and set*Mobile don't. setVisibleRange decides
 * isVisible from the current edges, so call it after positioning. update derives totalTime and
 * widths from the part and the rectangle.
 */
package nobo.svideop.videotracks.track;

import android.graphics.Canvas;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.Part;

public abstract class TrackPart {
    protected long totalTime;
    protected RectF location;
    protected Part part;
    protected float pxTimeScale;
    /**
     * validTrackWidth is the rectangle width; trackWidth adds both paddings.
     */
    protected double trackWidth,validTrackWidth;
    protected boolean isSmall = false;
    protected boolean isSelect,isVisible;
    protected float visibleStart,visibleEnd;
    protected float trackHeight;
    protected float leftPadding,rightPadding;


    public TrackPart(){
        location = new RectF();
    }

    public abstract boolean contains(TrackPart target);

    public abstract void draw(Canvas canvas);


    public void setLocation(float l,float r){
        synchronized (TrackPart.this){
            location.left = l;
            location.right=r;
        }

    }
    public float getLeftValue(){
        return location.left;
    }
    public float getRightValue(){
        return location.right;
    }

    public abstract void setAlpha(int alpha);

    public abstract boolean selectLeftThumb(float x, float y);

    public abstract boolean selectRightThumb(float x, float y);

    public boolean selectTrackPart(float x, float y) {
        // The default hit test uses the raw rectangle, and small blocks never match.
        return !isSmall && location.contains(x,y);
    }

    public void setLeftPadding(float padding) {
        leftPadding = padding;
    }

    public void setRightPadding(float padding) {
        rightPadding = padding;
    }
    public void setPxTimeScale(float i){
        pxTimeScale = i;
    }

    public abstract void setTopMobile(float top);

    public float getBottomValue() {
        return location.bottom;
    }

    public float getTopValue() {
        return location.top;
    }

    public abstract void setBottomMoblie(float bottom);

    /**
     * Each value is added to the matching edge as a delta, not set as a position.
     */
    public void postLocationData(float vL,
                                 float vT,
                                 float vR,
                                 float vB){
        synchronized (TrackPart.this){
            location.left -= (-vL);
            location.right -= (-vR);
            location.top -= (-vT);
            location.bottom -= (-vB);
        }
    }

    /**
     * Shifts the whole block left by ll pixels; postRightMobile shifts it right.
     */
    public void postLeftMobile(float ll) {
        synchronized (TrackPart.this){
            location.left -= ll;
            location.right -= ll;
        }
    }

    /**
     * Moves the block down by bl pixels; postTopMobile moves it up.
     */
    public void postBottomMobile(float bl) {
        synchronized (TrackPart.this){
            location.top += bl;
            location.bottom += bl;
        }
    }

    public void postTopMobile(float tl) {
        synchronized (TrackPart.this){
            location.top -= tl;
            location.bottom -= tl;
        }
    }

    public void postRightMobile(float rl) {
        synchronized (TrackPart.this){
            location.left += rl;
            location.right += rl;
        }

    }

    public abstract void postLeftThumb(float offset);

    public abstract void postRightThumb(float offset);

    public abstract void postCenterMobile(float xOffset, float yOffset);

    public abstract void movePart(float xOffset, float yOffset);

    public void setVisibleRange(float visibleStart, float visibleEnd) {
        this.visibleStart = visibleStart;
        this.visibleEnd = visibleEnd;
        final float left = getLeftValue();
        final float right = getRightValue();
        // The start bound is strict and the end bound inclusive. With range 0..100, a block 0..50
        // is visible, and so is a block 0..150, which covers the whole range.
        isVisible = (this.visibleStart < left && left <= this.visibleEnd)
                ||(this.visibleStart < right && right <= this.visibleEnd)
                || left <= this.visibleStart && this.visibleEnd < right;

    }

    public Part getPart(){
        return part;
    }


    public void setPart(Part part) {
        this.part = part;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }




    public abstract void changeStartTime(long time);

    public abstract void changeEndTime(long time);

    public float getPxTimeScale() {
        return pxTimeScale;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTrackWidth(float w) {
        trackWidth = w;
    }
    public double getTrackWidth(){
        return trackWidth;
    }
    public double getValidTrackWidth(){
        return validTrackWidth;
    }

    /**
     * Does nothing while part is null. With a width of 200 and padding 1 on each side, trackWidth
     * becomes 202.
     */
    public void update(){
        if(part != null){
            totalTime = part.getEndTime() - part.getStartTime();
            validTrackWidth = location.width();
            trackWidth = validTrackWidth+leftPadding+rightPadding;
        }
    }
    public float getLeftPadding() {
        return leftPadding;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public float getTrackHeight() {
        return trackHeight;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isSmall() {
        return isSmall;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSmall(boolean b) {
        isSmall = b;
    }
}
