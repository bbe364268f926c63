/*
 * Draws a horizontal time ruler with a short tick every tickWidth pixels, a taller tick on every
 * fourth, and an mm:ss label beside each tall tick, scaled against totalTime. Callers must set
 * viewWidth, and may set tickWidth, before the view draws. setTotalTime triggers a redraw. The
 * constructor starts every size as a dp value and converts it to pixels.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TickView extends View {
    private int viewWidth;
    private int tickWidth = 30;
    private int smallTick = 3;
    private int bigTick = 10;
    private int strokeWidth=1;
    private int textSize=9;
    private int textBase=8;
    private int textOutWidth=36;
    private int textOffset=3;
    private Paint paint;
    private Paint textPaint;

    private long totalTime;//总时长
    private SimpleDateFormat formatter;

    public TickView(Context context, AttributeSet attrs) {
        super(context,attrs);
        tickWidth= DisplayUtil.dip2px(getContext(),tickWidth);
        smallTick=DisplayUtil.dip2px(getContext(),smallTick);
        bigTick=DisplayUtil.dip2px(getContext(),bigTick);
        strokeWidth=DisplayUtil.dip2px(getContext(),strokeWidth);
        textSize=DisplayUtil.dip2px(getContext(),textSize);
        textBase=DisplayUtil.dip2px(getContext(),textBase);
        textOutWidth=DisplayUtil.dip2px(getContext(),textOutWidth);
        textOffset=DisplayUtil.dip2px(getContext(),textOffset);


        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));

        // Using the GMT zone makes the formatter print the millisecond value as a plain duration,
        // so 0 ms shows 00:00 rather than a local clock time. Minutes wrap after 59.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        textPaint=new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#979797"));
        textPaint.setAntiAlias(true);
    }

    /**
     * Returns the pixel value that the constructor converted from 36 dp.
     */
    public int getTextOutWidth() {
        return textOutWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // number is the count of whole tick intervals across the width. For example, width 600 px
        // with tickWidth 90 px gives 6, so ticks 0 to 6 are drawn and the last sits at 540 px.
        int number = viewWidth / tickWidth;
        int i = 0;
        for (i = 0; i <= number; i++) {
            int left = i * tickWidth;
            // Every fourth tick, counting from 0, is drawn at the tall height; the second loop
            // below labels exactly these ticks.
            if (i % 4==0){
                canvas.drawLine(left,0,left, bigTick, paint);
            }else{
                canvas.drawLine(left,0,left, smallTick, paint);
            }

        }

        for (i = 0; i <= number; i+=4) {
            int left = i * tickWidth+textOffset;

            // Each label's time is proportional to its tick index. With totalTime 60000 ms and
            // number 8, i=4 gives 30000 ms, which is drawn as 00:30s.
            long pos = (long) ((float) totalTime * i / number);
            String strPos = formatter.format(pos)+"s";
            canvas.drawText(strPos, left,textBase, textPaint);

        }
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    /**
     * The width is stored in pixels exactly as given; unlike the constructor defaults, no dp
     * conversion is applied.
     */
    public void setTickWidth(int width) {
        this.tickWidth = width;
    }


    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }


}
