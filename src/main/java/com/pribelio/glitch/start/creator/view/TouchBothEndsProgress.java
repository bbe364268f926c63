/*
 * Shows a horizontal range selector: a dark bar with two round thumbs whose positions are integer
 * progress values on a 0 to 1000 scale. onSizeChanged gives the thumbs their geometry: it stores
 * the size, lays out the bar between 100 px side paddings, derives the minimum gap between thumbs
 * and places both thumbs. A touch-down picks the thumb whose enlarged touch area contains it, and
 * later move and up events turn the x coordinate back into progress. setLeftProgress and
 * setRightProgress clamp that value, recompute the thumb's rectangles and invalidate. Callers read
 * the selection through getLeftProgress and getRightProgress.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchBothEndsProgress extends View {
    // 主进度条
    private float progressHeight; // 主进度条高度
    private int maxProgress; // 最大进度数
    private RectF progressRect;// 主进度条矩形
    private Paint progressPaint;// 主进度条画笔

    // 左进度条
    private int leftProgress;// 左进度条当前进度数
    private RectF leftRect;// 左进度条矩形
    private RectF leftRectTouch;// 左进度条矩形感触区域

    // 右进度条
    private int rightProgress;// 右进度条当前进度数
    private RectF rightRect;// 右进度条矩形
    private RectF rightRectTouch;// 右进度条矩形感触区域

    private int controlPoinDiameter; // 左右控制点直径

    /**
     * Raw pixels, not dp, reserved at each end; the drawing scale and the touch-to-progress
     * conversion both subtract it twice from the width.
     */
    private int padding = 100;

    private int viewWhite;// viewwidth
    private int viewHeight;
    /**
     * Set to -1 on ACTION_UP, so no thumb is held between gestures.
     */
    private int pos = -1;
    // TAG_CONTROLPOINTLEFT=0,TAG_CONTROLPOINTRIGHT=1,TAG_NEITHER=2
    private int minimumProgress;
    /**
     * Last progress computed from a touch for each thumb. The setter runs only when a new event
     * gives a different raw value, which skips redundant redraws.
     */
    private int lastLeftProgress = -1;
    private int lastRightProgress = -1;

    public TouchBothEndsProgress(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TouchBothEndsProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TouchBothEndsProgress(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        progressHeight = 8;
        maxProgress = 1000;
        progressRect = new RectF();
        progressPaint = new Paint();
        progressPaint.setColor(0xff272727);

        leftProgress = 0;
        leftRect = new RectF();
        leftRectTouch = new RectF();

        rightProgress = maxProgress;
        rightRect = new RectF();
        rightRectTouch = new RectF();

        // 24 px: three times the 8 px bar height.
        controlPoinDiameter = (int)(progressHeight * 3);
    }

    /**
     * The scale uses the view width minus the padding on both sides. Example: width 500 gives
     * 0.3 px per unit, so progress 200 puts the thumb's left edge at 200*0.3 - 12 + 100 = 148.
     */
    private void computationalLeftProgress() {
        float scale = (viewWhite - 2 * padding) / (float)maxProgress;
        leftRect.set(leftProgress * scale - controlPoinDiameter / 2 + padding,
                viewHeight / 2 - controlPoinDiameter / 2,
                leftProgress * scale + controlPoinDiameter / 2 + padding,
                viewHeight / 2 + controlPoinDiameter / 2);
        // The touch area extends a full diameter beyond the thumb on every side, so a 24 px thumb
        // gets a 72 by 72 px target.
        leftRectTouch.set(leftRect.left - controlPoinDiameter, leftRect.top
                - controlPoinDiameter, leftRect.right + controlPoinDiameter,
                leftRect.bottom + controlPoinDiameter);
    }

    /**
     * Same layout for the right thumb. At progress 1000 with width 500 its centre sits at 1000 *
     * 0.3 + 100 = 400, the right end of the bar.
     */
    private void computationalRightProgress() {
        float scale = (viewWhite - 2 * padding) / (float)maxProgress;
        rightRect.set(rightProgress * scale - controlPoinDiameter / 2 + padding,
                viewHeight / 2 - controlPoinDiameter / 2,
                rightProgress * scale + controlPoinDiameter / 2 + padding,
                viewHeight / 2 + controlPoinDiameter / 2);
        rightRectTouch.set(rightRect.left - controlPoinDiameter, rightRect.top
                - controlPoinDiameter, rightRect.right + controlPoinDiameter,
                rightRect.bottom + controlPoinDiameter);
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(progressRect, progressPaint);
        canvas.drawOval(leftRect, progressPaint);
        canvas.drawOval(rightRect, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWhite = w;
        viewHeight = h;
        // The bar spans from x 100 to w - 100 and is 8 px tall around the vertical centre; h / 2
        // is integer division before the float subtraction.
        progressRect.set(0 + padding, h / 2 - progressHeight / 2, w - padding, h / 2
                + progressHeight / 2);
        // Minimum gap in progress units, worked out from one thumb diameter against the full view
        // width. Example: width 500 gives 24 / (500 / 1000) = 48 units.
        minimumProgress = (int)((double) controlPoinDiameter / ((double) viewWhite / (double) maxProgress));
        computationalLeftProgress();
        computationalRightProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // The left area is tested first, so where the two touch areas overlap the left thumb
            // wins. pos 2 makes the following moves do nothing.
            if (leftRectTouch.contains(event.getX(), event.getY())) {
                pos = 0;
            } else if (rightRectTouch.contains(event.getX(), event.getY())) {
                pos = 1;
            } else {
                pos = 2;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (pos == 0) {
                // Example: width 500 and x 300 give progress 666.
                int ptogress = (int)((event.getX() - padding) / ((float)(viewWhite - 2 * padding) / (float)maxProgress));
                // The raw value may lie outside 0 to 1000; setLeftProgress keeps it in range and
                // away from the right thumb, while lastLeftProgress stores the unclamped value.
                if (lastLeftProgress != ptogress) {
                    setLeftProgress(ptogress);
                }
                lastLeftProgress = ptogress;
            } else if (pos == 1) {
                int ptogress = (int)((event.getX() - padding) / ((float)(viewWhite - 2 * padding) / (float)maxProgress));
                if (lastRightProgress != ptogress) {
                    setRightProgress(ptogress);
                }
                lastRightProgress = ptogress;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pos == 0) {
                // The up event applies its own final x, in case it differs from the last move.
                int ptogress = (int)((event.getX() - padding) / ((float)(viewWhite - 2 * padding) / (float)maxProgress));
                if (lastLeftProgress != ptogress) {
                    setLeftProgress(ptogress);
                }
                lastLeftProgress = ptogress;
            } else if (pos == 1) {
                int ptogress = (int)((event.getX() - padding) / ((float)(viewWhite - 2 * padding) / (float)maxProgress));
                if (lastRightProgress != ptogress) {
                    setRightProgress(ptogress);
                }
                lastRightProgress = ptogress;
            }
            pos = -1;
        }
        // Returning true for every action, including a down outside both thumbs, keeps this view
        // receiving the rest of the gesture.
        return true;
    }

    /**
     * 设置左边进度条变化
     */
    public void setLeftProgress(int leftProgress) {
        // If the requested value leaves a gap of no more than minimumProgress, the left thumb goes
        // to exactly right minus the minimum, and range clamping is skipped. Example: right 1000,
        // minimum 48 and a request of 980 give 952. A request of -30 leaves a gap of 1030, so it
        // is clamped to 0.
        if (rightProgress - leftProgress > minimumProgress) {
            if (leftProgress < 0) {
                this.leftProgress = 0;
            } else if (leftProgress > maxProgress) {
                this.leftProgress = maxProgress;
            } else {
                this.leftProgress = leftProgress;
            }
        } else {
            this.leftProgress = rightProgress - minimumProgress;
        }
        computationalLeftProgress();
        invalidate();
    }

    /**
     * 设置右边进度条变化
     */
    public void setRightProgress(int rightProgress) {
        // Mirrors setLeftProgress. With left 0, minimum 48 and a request of 30, the gap is only
        // 30, so right becomes 48; a request of 1200 is clamped to 1000.
        if (rightProgress - leftProgress > minimumProgress) {
            if (rightProgress < 0) {
                this.rightProgress = 0;
            } else if (rightProgress > maxProgress) {
                this.rightProgress = maxProgress;
            } else {
                this.rightProgress = rightProgress;
            }
        } else {
            this.rightProgress = leftProgress + minimumProgress;
        }
        computationalRightProgress();
        invalidate();
    }
}
