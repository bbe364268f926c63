/*
 * Draws a horizontal bar with evenly spaced tick marks and a rounded handle, and lets the user
 * drag the handle so it snaps from tick to tick. onTouchEvent maps each move to the nearest tick
 * index and stores it in nowPosition. It then starts scrollBy, which moves handleMove over several
 * Handler posts through panBy, and onDraw reads handleMove to place the handle. A new snap is
 * ignored while an animation runs, and the chosen index goes to onSeekBarListener only when the
 * finger lifts. setNowPosition and onSizeChanged rebuild handleMove from nowPosition and the bar
 * width.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pribelio.glitch.start.creator.application.IdController;

import net.growth.android.lib.zoom.easing.DefaultEasing;
import net.growth.android.lib.zoom.easing.Easing;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class DialSeekBar extends View
{
    /**
     * Built with no Looper argument, so its posts run on the looper of the thread that constructs
     * the view; both the animation frames and the lift callback go through it.
     */
    private Handler mHandler = new Handler();
    private Easing mEasing = new DefaultEasing();

    /**
     * Number of tick marks; the bar is split into lineSum - 1 equal steps, so with 11 ticks tick i
     * sits at getBarWidth() / 10 * i.
     */
    private int lineSum = 11;
    /**
     * These sizes are given in dp and are overwritten with pixel values by iniView, so they hold
     * pixels once the constructor returns.
     */
    private int handleWidth = 3;
    private int handleHeight = 30;
    private int tickMarkHeight = 15;
    private int tickMarkWidth = 1;
    private int barWidth =2;
    private int barMaxHeight = 40;

    private PointF pointStart;
    private PointF pointEnd;
    private RectF handleRect;
    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();

    /**
     * Reused as the loop index in the move handler; it ends at lineSum when no tick is near the
     * finger.
     */
    private int position = 0;
    /**
     * Index of the tick the handle is at or moving to; this is the value reported to the listener.
     */
    private int nowPosition = 0;
    /**
     * Handle centre in pixels from the bar's left end, measured after the padding shift in onDraw.
     */
    private int handleMove = 0;
    private int padding = 2;

    private onSeekBarListener listener;
    /**
     * True while an animation from scrollBy is running; the move handler starts no new one until
     * it clears.
     */
    private boolean isScrollBy;
    private boolean isTouch;
    private int slideOffset;

    public DialSeekBar(Context context) {
        this(context, null);
    }

    public DialSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        iniView();
    }

    private int getBarWidth() {
        return getWidth() - padding * 2;
    }

    private void iniView() {
        handleWidth = DisplayUtil.dip2px(getContext(), handleWidth);
        handleHeight = DisplayUtil.dip2px(getContext(), handleHeight);
        tickMarkHeight = DisplayUtil.dip2px(getContext(), tickMarkHeight);
        tickMarkWidth = DisplayUtil.dip2px(getContext(), tickMarkWidth);
        barWidth = DisplayUtil.dip2px(getContext(), barWidth);
        barMaxHeight=DisplayUtil.dip2px(getContext(),barMaxHeight);
        padding = DisplayUtil.dip2px(getContext(), padding);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(IdController.getIntcolor("edit_shadow_seekbar_color")));

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(IdController.getIntcolor("edit_shadow_seekbar_thumb_color")));

        pointStart=new PointF();
        pointEnd=new PointF();
        handleRect = new RectF();
    }

    /**
     * Only the horizontal part is applied; the int cast truncates each step, and scrollBy corrects
     * the drift at the end.
     */
    private void panBy(double dx, double dy) {
        handleMove = (int) (handleMove + dx);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts the origin so that x = 0 is the bar's left end, and every x below, handleMove
        // included, is measured from there.
        canvas.translate(padding, 0);

        pointStart.x = 0;
        // All drawing is centred on barMaxHeight / 2 from the top of the view, not on the view's
        // own height.
        pointStart.y = (float) barMaxHeight/2f;
        pointEnd.x = getBarWidth();
        pointEnd.y = (float) barMaxHeight/2f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);

        paint.setStrokeWidth(tickMarkWidth);
        for (int i = 0; i < lineSum; i++) {
            // Example: a 1000 px view with 4 px padding gives a 992 px bar and a 99.2 px step, so
            // tick 3 is at 297.6.
            float lineX = (float) getBarWidth() / (lineSum - 1) * i;
            pointStart.y = (float) (barMaxHeight-tickMarkHeight)/2f;
            pointEnd.y = pointStart.y+tickMarkHeight;
            pointStart.x = lineX;
            pointEnd.x = lineX;

            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        }

        // The handle is centred on handleMove and on the bar line; a corner radius of half its
        // width rounds its ends.
        handleRect.set(handleMove - handleWidth / 2f, (float) (barMaxHeight - handleHeight) / 2f, handleMove + handleWidth / 2f, (float) (barMaxHeight - handleHeight) / 2f + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2f, handleWidth / 2f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true on ACTION_DOWN, through isTouch, is what makes the view receive the rest
        // of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch=true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch=false;
            // The chosen index is reported only on lift, posted so it runs after this event has
            // been handled.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null){
                        listener.onChanged(nowPosition);
                    }
                }
            });
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // Finger position in bar coordinates, matching the translation in onDraw.
            slideOffset = Math.round(event.getX() - padding);

            // Snap to the tick mark within half a step of the finger
            float lineX=-1;
            for (position = 0; position < lineSum; position++) {

                lineX = (float) getBarWidth() / (lineSum - 1) * position;

                float lineOffsetX = (float) getBarWidth() / (lineSum - 1);

                // Worked: with a 99.2 step and slideOffset 250, tick 2 at 198.4 is 51.6 away, more
                // than 49.6; tick 3 at 297.6 is 47.6 away, so position becomes 3.
                if (Math.abs(slideOffset - lineX) < lineOffsetX / 2f) {
                    break;
                }
            }
            // No tick lies within half a step, which happens when the finger is over half a step
            // past either end; -1 marks that nothing should move.
            if (position >= lineSum) {
                lineX = -1;
            }

            // Moves that arrive while the handle is animating are dropped; the first move after it
            // ends snaps to whatever tick is then under the finger.
            if(!isScrollBy){
                if (lineX != -1) {
                    if (position != nowPosition) {
                        nowPosition = position;
                        // Animates from the current handle spot to the tick over 80 ms, then pins
                        // handleMove to the rounded tick x.
                        scrollBy(lineX - handleMove, 0, 80, Math.round(lineX));
                    }
                }
            }
        }

        return isTouch;
    }


    /**
     * Each post computes the eased offset for the time elapsed, applies only the change since the
     * last frame via panBy, and reposts itself until durationMs has passed.
     */
    protected void scrollBy(final float dx, final float dy, final double durationMs, final int target) {
        final long startTime = System.currentTimeMillis();

        isScrollBy=true;

        mHandler.post(new Runnable() {
            double old_x = 0;
            double old_y = 0;

            public void run() {
                long now = System.currentTimeMillis();
                // Clamping to durationMs makes the last frame land on the full offset.
                double t = Math.min(durationMs, now - startTime);
                double x = mEasing.ease(t, 0, dx, durationMs);
                double y = mEasing.ease(t, 0, dy, durationMs);

                panBy(x - old_x, y - old_y);

                old_x = x;
                old_y = y;

                if (t < durationMs) {
                    mHandler.post(this);
                } else {
                    isScrollBy=false;
                    // Setting target removes the truncation error panBy built up, so the handle
                    // ends exactly on the tick.
                    handleMove = target;
                    invalidate();
                }
            }
        });

    }

    public void setListener(onSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Places the handle without animation and without notifying the listener; example: a 992 px
     * bar and index 5 give handleMove 496.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        // handleMove is set here, by the animation and on resize, so the handle follows the bar width.
        handleMove = Math.round(getBarWidth()/(lineSum-1f)*nowPosition);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout getWidth() is 0, so a position set earlier is placed again here once the
        // real size is known.
        handleMove = Math.round(getBarWidth()/(lineSum-1f)*nowPosition);
    }

    /**
     * Receives the selected tick index; DialSeekBar1 reports through it as well.
     */
    public interface onSeekBarListener{
        void onChanged(int nowPosition);
    }
}
