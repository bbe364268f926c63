/*
 * Draws a white rule-of-thirds grid over the whole view: two horizontal and two vertical 1 dp
 * lines at one third and two thirds of the size.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class AlignmentLineView extends View {

    private Paint paint;

    public AlignmentLineView(Context context) {
        super(context);
        iniView();
    }

    public AlignmentLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        paint = new Paint();
        paint.setColor(Color.WHITE);//设置颜色
        paint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 1));//设置线的粗细程度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //得到View的宽 高
        int width = getWidth();
        int height = getHeight();
        // Integer division places the lines of a 1080 by 1920 view at y 640 and 1280 and at x 360
        // and 720.
        canvas.drawLine(0, height / 3, width, height / 3, paint);
        canvas.drawLine(0, height * 2 / 3, width, height * 2 / 3, paint);

        canvas.drawLine(width / 3, 0, width / 3, height, paint);
        canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, paint);
    }
}
