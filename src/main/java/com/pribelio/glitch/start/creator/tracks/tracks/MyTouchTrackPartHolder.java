/*
 * Base holder for touch-editable timeline parts: it draws a bar for the part, draws drag thumbs
 * when the part is selected, and hit-tests those thumbs and the body. The location rectangle from
 * TrackPart is the shared state. The post and set methods move location, and updateDrawData then
 * rebuilds the thumb and touch rectangles from it, so draw and the select methods use the latest
 * geometry. Trimming on screen moves only the pixel edges, while changeStartTime and changeEndTime
 * write times to a VideoSticker and keep a minimum length. Moving the whole part is disabled,
 * because movePart and postCenterMobile are empty.
 */
package com.pribelio.glitch.start.creator.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;
import nobo.svideop.videotracks.track.TrackPart;

public class MyTouchTrackPartHolder extends TrackPart {

    protected Context context;

    protected Paint paint;            // 画笔
    protected Paint smallPaint;        // 小画笔
    protected Paint thumbPaint;        // 滑块画笔
    protected Paint thumbLinePaint;    // 滑块线画笔
    protected Paint selectPaint;    // 选中画笔


    // 普通布局占用的元素宽高
    protected float thumbWidth;       // 滑块宽度
    protected float thumbHeight;      // 滑块高度
    protected float thumbLineHeight;


    protected float iconLeftMagin;
    // 窄布局占用的元素宽高
    protected float smallHeight;      // 窄布局的的高度

    /**
     * Shortest allowed length between start and end time, in the same units as the sticker times.
     */
    protected long minTotalTime = 500;
    /**
     * Starts as a dp count and is converted to pixels in the constructor; it widens the drawn bar
     * on each side.
     */
    int offset=2;
    protected RectF drawPartRect;     // 要绘制的矩形区域


    // 实际触控区域的矩形  主要是跟左右滑到，拖动的之间有重合
    protected RectF partTouchRect;
    protected RectF leftThumbRect;

    protected RectF rightThumbRect;

    protected RectF leftTouchRect;    // 实际触控区域的左滑块矩形

    protected RectF rightTouchRect;   // 实际触控区域的右滑块矩形


    public MyTouchTrackPartHolder() {
        context = TracksConfig.context;
        trackHeight = DisplayUtil.dp2px(context, 28);

        leftPadding = rightPadding = DisplayUtil.dp2px(context, 1);
        // part面板参数
        thumbWidth = DisplayUtil.dp2px(context, 14);
        thumbHeight = DisplayUtil.dp2px(context, 30);
        thumbLineHeight = DisplayUtil.dp2px(context, 10);
        smallHeight = DisplayUtil.dp2px(context, 6);
        offset = DisplayUtil.dp2px(context, offset);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(DisplayUtil.dp2px(context, 1));

        drawPartRect = new RectF();

        smallPaint = new Paint();
        smallPaint.setStrokeWidth(smallHeight);
        smallPaint.setStyle(Paint.Style.FILL);
        smallPaint.setColor(Color.parseColor("#f58b54"));

        // 原点滑块画笔
        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.parseColor("#f58b54"));

        // 选中画笔
        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(DisplayUtil.dp2px(context, 2));
        selectPaint.setColor(Color.parseColor("#f58b54"));

        // 滑块线条画笔
        thumbLinePaint = new Paint();
        thumbLinePaint.setStyle(Paint.Style.FILL);
        thumbLinePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbLinePaint.setStrokeWidth(DisplayUtil.dp2px(context, 2));

        // 拖动触摸区域
        partTouchRect = new RectF();
        leftThumbRect = new RectF();
        rightThumbRect = new RectF();

        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
    }

    /**
     * 更新绘制用参数
     */
    private void updateDrawData() {
        float top = location.top;
        float bottom = location.bottom;

        // margin is 2dp (1dp plus the 1dp leftPadding), so each 14dp thumb overlaps the bar by 2dp
        // and sticks out 12dp beyond its edge.
        float margin = DisplayUtil.dp2px(context, 1) + leftPadding;
        float leftThumbX = location.left - thumbWidth + margin;
        float rightThumbX = location.right - margin;

        leftThumbRect.set(leftThumbX, top, leftThumbX + thumbWidth, bottom);
        rightThumbRect.set(rightThumbX, top, rightThumbX + thumbWidth, bottom);

        // Despite their names, dp20 is 25dp and dp10 is 7dp. Each thumb's touch area reaches 25dp
        // outward, 7dp inward and 7dp above and below, which makes the thumbs easier to grab than
        // they look.
        float dp20 = DisplayUtil.dp2px(context, 25);
        float dp10 = DisplayUtil.dp2px(context, 7);
        float vertical = DisplayUtil.dp2px(context, 7);
        float virtualX = DisplayUtil.dp2px(context, 7);
        // 触控区域的矩形
        partTouchRect.set(location.left - virtualX, location.top - virtualX,
                location.right + virtualX, location.bottom + virtualX);
        leftTouchRect.set(leftThumbRect.left - dp20, leftThumbRect.top - vertical, leftThumbRect.right + dp10, leftThumbRect.bottom + vertical);
        rightTouchRect.set(rightThumbRect.left - dp10, rightThumbRect.top - vertical, rightThumbRect.right + dp20, rightThumbRect.bottom + vertical);
    }

    @Override
    public void changeEndTime(long addTime) {
        if (part instanceof VideoSticker) {
            VideoSticker vs = (VideoSticker) this.part;
            long startTime = vs.getStartTime();

            // Clamps the end so the length is at least minTotalTime; for example, with start 1000
            // and a requested end of 1200, the end becomes 1500.
            if (addTime - startTime < minTotalTime)
                addTime =  startTime+minTotalTime ;

            vs.setEndTime(addTime);
        }
    }

    @Override
    public void changeStartTime(long addTime) {
        if (part instanceof VideoSticker) {
            VideoSticker vs = (VideoSticker) this.part;
            long endTime = vs.getEndTime();

            // Clamps the start the same way; with end 3000 and a requested start of 2800, the
            // start becomes 2500.
            if (endTime - addTime < minTotalTime)
                addTime =  endTime-minTotalTime ;

            vs.setStartTime(addTime);
        }

    }

    @Override
    public boolean contains(TrackPart trackPart) {
        // The parts overlap when either edge of the other part falls inside this part's range
        // widened by padding, or when the other part covers this one completely. For example, with
        // this part spanning 99 to 201 and the other spanning 50 to 120, the test is true because
        // 120 falls within the range.
        double thatLeft = trackPart.getLeftValue(), thatRight = trackPart.getRightValue();
        double thisLeft = location.left - leftPadding, thisRight = location.right + rightPadding;
        return (thisLeft <= thatLeft && thatLeft <= thisRight)
                || (thisLeft <= thatRight && thatRight <= thisRight)
                || (thatLeft <= thisLeft && thisRight <= thatRight);
    }

    @Override
    public void draw(Canvas canvas) {
        // In the narrow layout the part is a single line across the vertical centre of location,
        // which startX holds. The line is clamped so its right end never comes before its left
        // end.
        if (isSmall) {
            float startX = location.top + location.height() / 2f;
            float minLen = 0;
            float left = location.left + leftPadding + minLen;
            float right = location.right - rightPadding - minLen;
            if (right < left) right = left;
            canvas.drawLine(left, startX, right, startX, smallPaint);
        } else {
            float left = location.left + leftPadding;
            float right = location.right - rightPadding;
            // The full-size bar is at least smallHeight (6dp) wide, so a very short part stays
            // visible.
            if (right - smallHeight < left) right = left + smallHeight;

            float small = offset;
            drawPartRect.set(left - small, location.top, right + small, location.bottom);

            float radius= DisplayUtil.dp2px(context,2);
            canvas.drawRoundRect(drawPartRect,radius,radius, paint);
        }

        // 绘制滑块线
        if (isSelect) {
            // The thumbs use the rectangles built by updateDrawData, so they only show correctly
            // after update or a post method has run.
            RectF selectRect = new RectF(drawPartRect.left - 0f, drawPartRect.top, drawPartRect.right + 0f, drawPartRect.bottom);
            // 绘制滑块矩形
            // 滑块区域
            float smalls = DisplayUtil.dp2px(context, 2);

            canvas.drawRoundRect(leftThumbRect, smalls, smalls, thumbPaint);
            canvas.drawRoundRect(rightThumbRect, smalls, smalls, thumbPaint);

            // 左滑到线条
            float leftLineX0 = leftThumbRect.left + leftThumbRect.width() / 2f;
            float leftLineY0 = leftThumbRect.top + (leftThumbRect.height() - thumbLineHeight) / 2f;
            float rightLineX0 = rightThumbRect.left + rightThumbRect.width() / 2f;
            float rightLineY0 = rightThumbRect.top + (rightThumbRect.height() - thumbLineHeight) / 2f;

            canvas.drawLine(leftLineX0, leftLineY0, leftLineX0, leftLineY0 + thumbLineHeight, thumbLinePaint);
            canvas.drawLine(rightLineX0, rightLineY0, rightLineX0, rightLineY0 + thumbLineHeight, thumbLinePaint);
        }
    }

    @Override
    public void movePart(float addX, float addY) {
    }

    @Override
    public void postBottomMobile(float addValue) {
        super.postBottomMobile(addValue);
        updateDrawData();
    }

    @Override
    public void postCenterMobile(float addX, float addY) {
    }

    @Override
    public void postLeftThumb(float addValue) {
        // The left edge moves only while it stays left of the right edge; with left 100, right 150
        // and addValue 60, the move is ignored.
        float x = location.left + addValue;
        if (x >= location.right) return;
        location.left = x;
        updateDrawData();
    }

    @Override
    public void postRightThumb(float addValue) {
        float x = location.right + addValue;

        // The right edge likewise moves only while it stays right of the left edge.
        if (x <= location.left) return;
        location.right = x;

        updateDrawData();
    }

    @Override
    public void postTopMobile(float addValue) {
         super.postTopMobile(addValue);
         updateDrawData();
    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return leftTouchRect.contains(x, y);
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return rightTouchRect.contains(x, y);
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // Parts in the narrow layout cannot be picked up by tapping their body.
        if (isSmall) return false;
        return partTouchRect.contains(x, y);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // smallPaint takes the new alpha only when it is 204 or below; higher values leave its
        // current alpha unchanged.
        if (alpha <= 204)
            smallPaint.setAlpha(alpha);
        thumbPaint.setAlpha(alpha);
        selectPaint.setAlpha(alpha);
        thumbLinePaint.setAlpha(alpha);
    }

    @Override
    public void setBottomMoblie(float value) {
        // Both setters keep the part exactly trackHeight tall by deriving the opposite edge.
        location.bottom = value;
        location.top = location.bottom - trackHeight;
    }

    @Override
    public void setTopMobile(float value) {
        location.top = value;
        location.bottom = location.top + trackHeight;
    }

    @Override
    public void setVisibleRange(float visibleStart, float visibleEnd) {
        super.setVisibleRange(visibleStart, visibleEnd);
        float left = getLeftValue();
        // iconLeftMagin is how far the part's left edge lies before the visible start; with left
        // 40 and visibleStart 100 it is 60, and it is 0 when the part starts inside the view.
        iconLeftMagin = left < this.visibleStart ? visibleStart - left : 0;

    }

    @Override
    public void update() {
        super.update();
        updateDrawData();
    }
}
