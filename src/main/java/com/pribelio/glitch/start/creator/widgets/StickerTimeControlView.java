/*
 * Draws a timeline strip whose highlighted segment, between a left and a right thumb, marks a
 * start and an end within a total time in milliseconds, and lets the user drag either thumb. The
 * caller must set the total time, start, end and pixel width before drawing. onDraw maps times to
 * x positions as time / totalTime × viewWidth, and onTouchEvent maps finger movement back to
 * milliseconds with the inverse ratio. Each accepted drag step is reported to
 * StickerControlListener. The segment's length is drawn in its middle as a duration, trimmed to
 * fit between the thumbs.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.glitch.start.creator.application.IdController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import lib.image.bitmap.util.ImageViewRecycler;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class StickerTimeControlView extends View {
    Rect rect;
    SimpleDateFormat sdf;
    private int circularWidth;
    private Paint mLinearPaint;
    /**
     * Colour of the filled segment between the thumbs. Its paint's stroke width is set to
     * thumbHeight, so the line covers the thumbs' full height.
     */
    private int lifeColor = Color.parseColor("#593290FF");
    private Paint linePaint;
    private RectF sThumbRect;
    private RectF eThumbRect;
    private RectF cThumbRect;
    private Bitmap sThumbBitmap;
    private Bitmap eThumbBitmap;
    private int viewWidth;
    /**
     * These sizes are in dp and are replaced by pixel values in iniView. Running that conversion a
     * second time would scale them twice.
     */
    private int thumbHeight = 50;
    private int thumbWidth = 12;
    private int chumbWidth = 15;
    private long startTime;
    private long endTime;
    private long totalTime;
    private int moveThumb;
    private float touchX;
    private boolean touchFlag;
    private StickerControlListener listener;
    private int bgColor = Color.parseColor("#33000000");
    /**
     * Smallest gap, in milliseconds, allowed between start and end while dragging.
     */
    private long minimumTime = 500;

    public StickerTimeControlView(Context context) {
        super(context);
        iniView();
    }

    public StickerTimeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Measures the tight bounding-box height of the text with the label paint; onDraw uses it to
     * centre the label vertically.
     */
    private int getTextheight(String text) {
        rect = new Rect();
        mLinearPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    private void iniView() {
        thumbWidth = DisplayUtil.dip2px(getContext(), thumbWidth);
        thumbHeight = DisplayUtil.dip2px(getContext(), thumbHeight);
        chumbWidth = DisplayUtil.dip2px(getContext(), chumbWidth);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(lifeColor);
        linePaint.setStrokeWidth(thumbHeight);
        sThumbRect = new RectF();
        eThumbRect = new RectF();
        cThumbRect = new RectF();
        sThumbBitmap = ImageViewRecycler.decodeResource(getResources(), IdController.getIntmipmap("img_choice_left"));
        eThumbBitmap = ImageViewRecycler.decodeResource(getResources(), IdController.getIntmipmap("img_choice_right"));

        mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinearPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 2.0f));
        mLinearPaint.setColor(Color.WHITE);
        mLinearPaint.setTextSize(DisplayUtil.sp2px(getContext(), 12.0f));
        circularWidth = DisplayUtil.sp2px(getContext(), 4.0f);

    }


    /**
     * Formats a duration, not a date: the millisecond count is treated as an instant in UTC, so no
     * time-zone offset shifts it. Under 60 minutes it yields "mm:ss", e.g. 75000 → "01:15"; from
     * 60 minutes on it adds hours, e.g. 3725000 → "01:02:05".
     */
    public String getTimeToStr(long time) {
        String pattern = "";
        if (time / 1000 / 60 < 60) {
            pattern = "mm:ss";
        } else {
            pattern = "HH:mm:ss";
        }

        sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(time));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(bgColor);
        // With totalTime 10000, viewWidth 1000, startTime 2000 and endTime 6000, startX is 200,
        // endX is 600 and the label centre CXpos is 400.
        float startX = (float) ((double) startTime / (double) totalTime) * viewWidth;
        float endX = (float) ((double) endTime / (double) totalTime) * viewWidth;
        float yPos = thumbHeight / 2f;
        float CXpos = (startX + endX) / 2;
        // The start thumb extends right from startX and the end thumb extends left from endX, so
        // both thumbs stay inside the segment.
        sThumbRect.set(startX, 0, startX + thumbWidth, thumbHeight);
        eThumbRect.set(endX - thumbWidth, 0, endX, thumbHeight);
        cThumbRect.set(CXpos - chumbWidth / 2f, 0, CXpos + chumbWidth / 2f, thumbHeight);

        canvas.drawLine(startX, yPos, endX, yPos, linePaint);
        canvas.drawBitmap(sThumbBitmap, new Rect(0, 0, sThumbBitmap.getWidth(), sThumbBitmap.getHeight()), sThumbRect, null);
        canvas.drawBitmap(eThumbBitmap, new Rect(0, 0, eThumbBitmap.getWidth(), eThumbBitmap.getHeight()), eThumbRect, null);

        // The top and bottom border lines stop circularWidth short of each thumb.
        canvas.drawLine(startX + circularWidth, 0f, endX - circularWidth, 0f, mLinearPaint);
        canvas.drawLine(startX + circularWidth, getHeight(), endX - circularWidth, getHeight(), mLinearPaint);
        String time = getTimeToStr(endTime - startTime);
        // Drops leading characters one at a time while the label is wider than the gap between the
        // thumbs minus one thumb-bitmap width, e.g. "01:15" becomes "1:15", then ":15". The loop
        // bound re-reads the shrinking length on each pass.
        float distance = sThumbBitmap.getWidth();
        for (int i = 0; i < time.length(); i++) {
            float width = mLinearPaint.measureText(time);
            if (width > endX - startX - distance) {
                time = time.substring(1, time.length());
            }
        }
        // Placing the baseline at half the view height plus half the text height centres the
        // glyphs vertically.
        canvas.drawText(time, CXpos - mLinearPaint.measureText(time) / 2f, getHeight() / 2f + getTextheight(time) / 2, mLinearPaint);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(cThumbRect, paint);
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // The return value decides whether this view keeps the gesture. Returning false on
        // ACTION_DOWN, when no thumb is hit, lets the rest of the gesture go to other views.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Widens each thumb's hit area by 3dp on both sides. The end thumb is tested first, so
            // when the thumbs overlap, a touch picks the end thumb.
            int scaleCount = DisplayUtil.dip2px(getContext(), 3.0f);

            RectF sThumbRectTemp = new RectF(sThumbRect);
            sThumbRectTemp.left = sThumbRectTemp.left - scaleCount;
            sThumbRectTemp.right = sThumbRectTemp.right + scaleCount;

            RectF eThumbRectTemp = new RectF(eThumbRect);
            eThumbRectTemp.left = eThumbRectTemp.left - scaleCount;
            eThumbRectTemp.right = eThumbRectTemp.right + scaleCount;

            if (eThumbRectTemp.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                moveThumb = 2;
            } else if (sThumbRectTemp.contains(event.getX(), event.getY())) {
                touchX = event.getX();
                touchFlag = true;
                moveThumb = 1;
            } else {
                touchFlag = false;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            touchFlag = true;
            // Time offset matching the horizontal finger movement
            double pixTime = (event.getX() - touchX) / (float) viewWidth * (float) totalTime;
            // For a 50 px drag with viewWidth 1000 and totalTime 10000, pixTime is 500 ms.
            if (moveThumb == 1) {
                // The start moves only if the new value stays within [0, endTime). Afterwards, a
                // gap below minimumTime is widened by pulling the start back. touchX advances only
                // on accepted moves, so the next event measures a rejected move again from the
                // last accepted position.
                if (0 <= startTime + pixTime && startTime + pixTime < endTime) {
                    startTime = (long) (startTime + pixTime);
                    if (endTime - startTime < minimumTime) {
                        startTime = endTime - minimumTime;
                    }
                    touchX = event.getX();

                    if (listener != null) {
                        listener.onChangeStart(startTime);
                    }
                }
            } else if (moveThumb == 2) {
                // The end moves only if the new value stays within (startTime, totalTime]. A gap
                // below minimumTime then pushes the end to startTime + minimumTime.
                if (startTime < endTime + pixTime && endTime + pixTime <= totalTime) {
                    endTime = (long) (endTime + pixTime);
                    if (endTime - startTime < minimumTime) {
                        endTime = startTime + minimumTime;
                    }
                    touchX = event.getX();

                    if (listener != null) {
                        listener.onChangeEnd(endTime);
                    }
                }
            } else if (moveThumb == 3) {
                startTime = (long) (startTime + pixTime);
                endTime = (long) (endTime + pixTime);

                touchX = event.getX();
            }
            // Redraws after every move event, whether or not a time changed.
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (moveThumb == 3) {
                if (listener != null) {
                    listener.onMoveTime(startTime, endTime);
                }
            }

            touchFlag = false;
        }

        return touchFlag;
    }

    /**
     * The setters only store values; new times appear at the next redraw.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setListener(StickerControlListener listener) {
        this.listener = listener;
    }


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public interface StickerControlListener {
        void onChangeStart(long startTime);

        void onChangeEnd(long endTime);

        void onMoveTime(long startTime, long endTime);
    }
}
