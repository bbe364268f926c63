/*
 * Draws a horizontal bar, a progress fill and a square button, all vertically centred in the view.
 * onSizeChanged computes all three rectangles from the view size and the ratio progress /
 * maxProgress, and onDraw only paints the stored rectangles. A touch drag slides the button
 * sideways by the finger's movement. The drag changes neither progress nor the fill, and nothing
 * in this class writes progress after construction.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewP extends View {

    protected RectF barLocation;//定义位置
    /**
     * Bar thickness in pixels; in a view 200 px tall the bar spans y 85 to 115.
     */
    protected int barHeight = 30;//定义高度
    /**
     * Side length in pixels of the square button, which is centred on the right end of the
     * progress fill.
     */
    protected int buttonHeight = 90;//定义高度
    protected Paint barPaint;//定义画笔

    protected RectF barLocationProgress;//定义位置
    protected Paint progressPaint;//定义画笔

    protected RectF buttonLocation;


    protected int barBg;//定义默认颜色
    protected int progressBg;//定义进度颜色


    /**
     * 最大进度
     */
    protected int maxProgress;
    /**
     * 当前进度
     */
    protected int progress;
    /**
     * Finger x from the previous touch event, so each event moves the button only by the
     * difference since then.
     */
    protected float lastX = 0;

    public ViewP(Context context) {
        super(context);
        initView();
    }

    public ViewP(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViewP(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ViewP(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 初始化
     * 画笔
     */
    private void initView() {
        barBg = Color.BLACK;
        progressBg = Color.GREEN;
        maxProgress = 2000;

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);//设置画笔样式
        barPaint.setColor(barBg);//设置颜色

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);//设置画笔样式
        progressPaint.setColor(progressBg);//设置颜色

        barLocation = new RectF();
        barLocationProgress = new RectF();
        buttonLocation = new RectF();
    }


    /**
     * Shifts the button left by x pixels, or right when x is negative. The bar and fill rectangles
     * stay as they are, so the next size change puts the button back at the progress position.
     */
    public void moveButtonLocation(float x) {
        buttonLocation.left -= x;
        buttonLocation.right -= x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(barLocation, barPaint);
        canvas.drawRect(barLocationProgress, progressPaint);
        canvas.drawRect(buttonLocation, progressPaint);

    }

    /**
     * 宽高变化的时候 实时的监测
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float top = getHeight() / 2.0F - barHeight / 2.0F;//竖直的中点-高度的一半 即为 top 以此类推
        float bottom = getHeight() / 2.0F + barHeight / 2.0F;
        barLocation.set(getPaddingLeft(), top, w - getPaddingRight(), bottom);//位置属性
        // Fill width scales with progress over maxProgress, which is 2000 by default: progress 500
        // on an 800 px bar gives 200. With progress 0 the button is centred on x 0, half outside
        // the view.
        float barLocationProgressRight = barLocation.width() * ((float) progress / (float) maxProgress);//进度的右 就是当前的位置
        barLocationProgress.set(getPaddingLeft(), top, barLocationProgressRight, bottom);
        buttonLocation.set(barLocationProgressRight - buttonHeight / 2.0F, getHeight() / 2.0F - buttonHeight / 2.0F,
                barLocationProgressRight + buttonHeight / 2.0F, getHeight() / 2.0F + buttonHeight / 2.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            lastX = event.getX();
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){

        }else if(event.getAction() == MotionEvent.ACTION_UP){

        }
        // Runs for every action; a DOWN moves nothing, since its x was just stored. The button
        // follows the finger.
        moveButtonLocation(lastX - event.getX());
        lastX = event.getX();
        invalidate();

        // Returning true for every action keeps the following MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }
}
