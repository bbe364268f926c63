/*
 * Draws a scale of 21 evenly spaced ticks across the full view width, with taller key ticks at
 * every fifth one and a coloured indicator line at the selected tick, and lets the user pick a
 * tick by touch. onSizeChanged computes the tick spacing and the baseline that onDraw and
 * onTouchEvent share. Touch updates position on down, move and up, but reports it to the listener
 * only on up. setNowPosition moves the indicator without reporting.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class DialSeekBar1 extends View
{
    private Paint paint, paintVLinear;

    /**
     * Holds half the view height, not the full height; it is the y of the line all ticks are
     * centred on.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * One twentieth of the width: the spacing of the 21 minor ticks.
     */
    private float viewWidth20F1;
    /**
     * One quarter of the width: the spacing of the 5 key ticks, which fall on every fifth minor
     * tick.
     */
    private float viewWidth4F1;

    private int linearHeight;
    private int linearKeyHeight;
    private int linearIndexHeight;
    /**
     * Replaced in iniView by the pixel sizes of 1, 2 and 3 dp.
     */
    private int w1dp = 2, w2dp = 4, w3dp = 4;

    /**
     * Selected tick index, kept in 0..20 when set by touch.
     */
    private int position = 0;

    private DialSeekBar.onSeekBarListener listener;

    private RectF indicatorRectf;

    public DialSeekBar1(Context context) {
        this(context, null);
    }

    public DialSeekBar1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialSeekBar1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        iniView();
    }

    private void iniView() {
        w1dp = DisplayUtil.dip2px(getContext(), 1);
        w2dp = DisplayUtil.dip2px(getContext(), 2);
        w3dp = DisplayUtil.dip2px(getContext(), 3);

        paint = new Paint();
        paint.setStrokeWidth(w1dp);
        paint.setTextSize(DisplayUtil.sp2px(getContext(), 9));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        paintVLinear = new Paint();
        paintVLinear.setStrokeWidth(w2dp);
        paintVLinear.setStyle(Paint.Style.FILL);
        paintVLinear.setColor(0xff666666);

        linearHeight=DisplayUtil.dip2px(getContext(), 4);
        linearKeyHeight=DisplayUtil.dip2px(getContext(), 7);
        linearIndexHeight=DisplayUtil.dip2px(getContext(), 15);

        indicatorRectf=new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //繪製橫線
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, paintVLinear);

        //繪製刻度線
        paint.setStrokeWidth(w1dp);
        for (int i = 0; i<=20; i++) {
            paint.setColor(0xff666666);
            canvas.drawLine(viewWidth20F1*i, viewHeight-linearHeight, viewWidth20F1*i, viewHeight+linearHeight, paint);
        }
        for (int i = 0; i<=4; i++) {
            paint.setColor(0xffffffff);

            // At both ends a second line is drawn shifted inward by half the stroke, so the end
            // tick, half clipped by the view edge, still shows at full width.
            if(i==0)
                canvas.drawLine(viewWidth4F1 * i+w1dp/2f, viewHeight-linearKeyHeight, viewWidth4F1 * i+w1dp/2f, viewHeight+linearKeyHeight, paint);
            else if(i==4)
                canvas.drawLine(viewWidth4F1 * i-w1dp/2f, viewHeight-linearKeyHeight, viewWidth4F1 * i-w1dp/2f, viewHeight+linearKeyHeight, paint);
            canvas.drawLine(viewWidth4F1 * i, viewHeight-linearKeyHeight, viewWidth4F1 * i, viewHeight+linearKeyHeight, paint);
        }


        //繪製指示線
        paint.setColor(0xff4a90e2);
        paint.setStrokeWidth(w3dp);

        canvas.drawLine(viewWidth20F1*position, viewHeight-linearIndexHeight, viewWidth20F1*position, viewHeight+linearIndexHeight, paint);
        // Same inward shift as the end key ticks, so the indicator stays fully visible at the
        // first and last tick.
        if(position==0){
            canvas.drawLine(viewWidth20F1*position+w3dp/2f, viewHeight-linearIndexHeight, viewWidth20F1*position+w3dp/2f, viewHeight+linearIndexHeight, paint);
        }else if(position==20){
            canvas.drawLine(viewWidth20F1*position-w3dp/2f, viewHeight-linearIndexHeight, viewWidth20F1*position-w3dp/2f, viewHeight+linearIndexHeight, paint);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = (int) (h/2f);

        // Example: a 400 px wide view gives a 20 px minor step and a 100 px key step.
        viewWidth20F1 = (float) w/20f;
        viewWidth4F1 = (float) w/4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Index of the step the finger is in, truncated: with a 20 px step, x = 95 gives 4 and
            // x = 400 gives 20.
            position = (int)(event.getX() / viewWidth20F1);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            position = (int)(event.getX() / viewWidth20F1);
            // The finger can leave the view during a gesture, so the index is clamped to 0..20
            // before it is drawn and reported.
            if(position >20)
                position = 20;
            else if(position <0)
                position = 0;
            invalidate();
            listener .onChanged(position);
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            position = (int)(event.getX() / viewWidth20F1);
        } else {
            // Other actions, such as cancel, leave position unchanged and still consume the event.
            return true;
        }

        if(position >20)
            position = 20;
        else if(position <0)
            position = 0;

        // Down and move redraw the indicator live but do not notify the listener.
        invalidate();
        return true;
    }

    public void setListener(DialSeekBar.onSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Draws the indicator at the given index as passed, without notifying the listener.
     */
    public void setNowPosition(int position) {
        this.position = position;
        invalidate();
    }

}
