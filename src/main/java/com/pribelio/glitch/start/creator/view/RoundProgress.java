/*
 * A circular progress ring. It draws a full grey oval as the track, then a blue arc from the top
 * whose sweep setProgress sets as a share of maxProgress over 360 degrees.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class RoundProgress extends View {
    private RectF rect;
    private float width, height;
    /**
     * Arc sweep in degrees.
     */
    private float endAngle = 0;
    private Paint paint;

    private float strokeWidth;
    public float maxProgress = 1000;
    private Paint paintSelect;


    public RoundProgress(Context context) {
        super(context);

        init();
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void init() {
        maxProgress = 1000;

        strokeWidth = DisplayUtil.dip2px(getContext(), 5.0F);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);  //设置画笔为抗锯齿
        paint.setStyle(Paint.Style.STROKE);      //设置画笔样式
        paint.setDither(true);
        paint.setColor(0xFFD5D5D5);
        paint.setStrokeWidth(strokeWidth);

        paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);  //设置画笔为抗锯齿
        paintSelect.setStyle(Paint.Style.STROKE);      //设置画笔样式
        paintSelect.setDither(true);
        paintSelect.setColor(0xFF3290FF);
        paintSelect.setStrokeWidth(strokeWidth);

        // Width and height are still 0 here; onSizeChanged supplies the real size before drawing.
        rect = new RectF(0, 0, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the stroke stays inside the view bounds.
        rect.set(0 + strokeWidth / 2, 0
                + strokeWidth / 2, width - strokeWidth / 2, height
                - strokeWidth / 2);//设置矩形

        canvas.drawOval(rect, paint);

        // 270 degrees is the top, since Android angles run clockwise from 3 o'clock.
        canvas.drawArc(rect, 270, endAngle, false, paintSelect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }

    public void setProgress(int progress) {
        // The float cast avoids integer division; for example, 250 of 1000 gives 90 degrees.
        endAngle = (float) progress / maxProgress * 360;
        invalidate();
    }
}
