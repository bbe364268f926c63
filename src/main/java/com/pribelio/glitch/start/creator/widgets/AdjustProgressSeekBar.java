/*
 * Draws a thin horizontal slider with a range of 0 to 1000, made of a rounded track, a filled
 * progress part and a circular thumb, and reports drags to a ProgressChangeListener. onDraw
 * derives all geometry from the current size and progress on every frame. onTouchEvent maps the
 * finger's x position to progress, and after release a Handler loop shrinks the drawn thumb back
 * toward the bar height. setProgress lets outside code move the slider, but it is ignored while a
 * drag has touchFlag set.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 调整进度条
 */
public class AdjustProgressSeekBar extends View {
    /**
     * 进度总值
     */
    public static final float maxProgress = 1000;
    private int bgColor = Color.parseColor("#FFFFFF");
    private int progressColor = Color.parseColor("#FFE052");
    /**
     * 滚动条背景
     */
    private RectF bgRect;
    private int barHeight;
    private Paint bgPaint;
    /**
     * 进度条
     */
    private RectF progressRect;
    private Paint progressPaint;
    /**
     * 进度条内填充
     */
    private RectF progressMaskRect;
    /**
     * 拖拽块
     */
    private RectF thumbRect;
    private int thumbSize;

    private ProgressChangeListener listener;
    /**
     * Set only from a DOWN on the thumb or a MOVE until the next event arrives; setProgress checks
     * it so that outside updates do not fight a drag.
     */
    private boolean touchFlag;
    private float touchX;
    /**
     * Bound to the looper of the thread that constructs the view, which is where the shrink
     * animation runs.
     */
    private Handler handler = new Handler();
    /**
     * Diameter of the drawn thumb in pixels: full thumbSize while pressed, 0 after a press that
     * misses the thumb, and counted down after release.
     */
    private int showThumbSize;

    /**
     * 当前进度
     */
    private int progress = 0;


    public AdjustProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        barHeight = DisplayUtil.dp2px(context, 2.5f);
        thumbSize = DisplayUtil.dp2px(context, 18);//拖拽块的尺寸

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        progressRect = new RectF();
        progressMaskRect = new RectF();
        thumbRect = new RectF();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built on the first draw and rebuilt whenever the view size no longer matches the bar.
        float thumbHalf = thumbSize / 2f;
        float barTop = (getHeight() - barHeight) / 2f;
        // The track runs from thumbHalf to the width minus thumbHalf, which keeps the thumb centre
        // inside the view; a 300 px view with an 18 px thumb gets a track from 9 to 291.
        if (bgRect == null || bgRect.right != getWidth() - thumbSize + thumbHalf
                || bgRect.top != barTop) {
            bgRect = new RectF(thumbHalf, barTop, getWidth() - thumbSize + thumbHalf,
                    barTop + barHeight);
        }
        progressRect.set(bgRect);
        // Progress 250 on a 246 px track puts the fill's right edge 61.5 px past its left edge.
        progressRect.right = progressRect.left + bgRect.width() * progress / maxProgress;

        //进度条内填充
        progressMaskRect.set(progressRect);
        // The square mask starts one bar height in, so the fill keeps its rounded left cap while
        // its right end is drawn square under the thumb.
        progressMaskRect.left += barHeight;
        //如果剩余宽度太小 则不需要带圆角 圆角宽度大概在barheight*2
        if (bgRect.width() - progressMaskRect.width() < barHeight * 2) {
            // barHeight / 2 is integer division, so an odd bar height of 7 px gives an inset of 3
            // px.
            progressMaskRect.right = bgRect.right - barHeight / 2;//固定的宽度
        }
        //拖拽位置
        float thumbRight = progressRect.right;
        float thumbCY = progressRect.top + barHeight / 2f;
        //最小
        if (thumbRight < thumbSize / 2f) {
            thumbRight = thumbSize / 2f;
        }
        //最大
        if (thumbRight > getWidth() - thumbSize / 2f) {
            thumbRight = getWidth() - thumbSize / 2f;
        }

        // The hit box is a square as tall as the view, centred on the thumb, so the touch target
        // is larger than the drawn circle.
        thumbRect.set(thumbRight - getHeight() / 2.0f, thumbCY - getHeight() / 2.0f,
                thumbRight + getHeight() / 2.0f, thumbCY + getHeight() / 2.0f);

        canvas.drawRoundRect(bgRect, barHeight / 2f, barHeight / 2f, bgPaint);

        canvas.drawRoundRect(progressRect, barHeight / 2f, barHeight / 2f, progressPaint);


        canvas.drawRect(progressMaskRect, progressPaint);
        // The radius follows showThumbSize, never smaller than half the bar height.
        canvas.drawCircle(thumbRight, thumbCY, Math.max(showThumbSize, barHeight) / 2f, progressPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared on every event, so UP, CANCEL and a DOWN that misses the thumb all return false;
        // after a false DOWN the view receives no more events of that gesture.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (thumbRect.contains(event.getX(), event.getY())) {//如果在按钮上
                touchFlag = true;
                touchX = event.getX();//记录按下的位置
                // Maps x to 0..1000 along the bar. Left + 61.5 on a width of 246 gives 250. Values
                // outside 0..1000 are clamped to that range.
                int deltaX = Math.max(0, Math.min(1000, Math.round(1000F * (touchX - bgRect.left) / bgRect.width())));
                if (deltaX >= 0 && deltaX <= 1000) {
                    progress = deltaX;
                    if (listener != null) {
                        listener.onStartTouch(deltaX);
                    }
                }
                showThumbSize = thumbSize;
                invalidate();
            } else {
                touchFlag = false;
                showThumbSize = 0;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {//进度
            touchFlag = true;//移动开始的标志
            touchX = event.getX();
            int deltaX = Math.max(0, Math.min(1000, Math.round(1000F * (touchX - bgRect.left) / bgRect.width())));
            if (deltaX >= 0 && deltaX <= 1000) {
                progress = deltaX;
                if (listener != null) {
                    listener.onChangeProgress(deltaX);
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchFlag = false;
            if (listener != null) {
                listener.onStopTouch(progress);
            }
            // Shrinks the drawn thumb by 1 px every 30 ms until it drops below barHeight; going
            // from 54 px to an 8 px bar takes 47 steps, about 1.4 s. After a missed press it runs
            // once and sets the size to -1, which onDraw raises to barHeight.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showThumbSize--;
                    invalidate();
                    if (showThumbSize >= barHeight) {
                        handler.postDelayed(this, 30);
                    }
                }
            });
        }
        return touchFlag;
    }

    public void setListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The value is stored without clamping; onDraw still keeps the thumb inside the view.
     */
    public void setProgress(int progress) {
        if (!touchFlag) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * Each callback receives the progress on the 0 to 1000 scale: on a press on the thumb, on each
     * move, and on release or cancel.
     */
    public interface ProgressChangeListener {
        void onStartTouch(int deltaX);

        void onStopTouch(int deltaX);

        void onChangeProgress(int deltaX);
    }
}
