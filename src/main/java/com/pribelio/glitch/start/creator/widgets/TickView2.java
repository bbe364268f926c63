/*
 * Draws four mm:ss labels at 0, one third, two thirds and all of totalTime across the view width,
 * plus a small dot in each third. onSizeChanged stores the width that onDraw needs, and
 * setTotalTime redraws. The first label is left-aligned on its mark, the middle two are centred
 * and the last is right-aligned, so every label stays inside the view.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TickView2 extends View {
    private int viewWidth;
    private int viewHeight;
    private int radius;
    private Paint paint;

    private long totalTime;//总时长
    private SimpleDateFormat formatter;


    public TickView2(Context context, AttributeSet attrs) {
        super(context,attrs);
        radius= DisplayUtil.dip2px(context,1);
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setTextSize(DisplayUtil.sp2px(context,9));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#979797"));
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

    }

    private int getTextHeight(String text){
        Rect rect=new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.height();
    }

    /**
     * Returns the measured text width plus 5 px of padding; onDraw uses it to pull labels left
     * onto their marks.
     */
    private int getTextWhite(String text){
        Rect rect=new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.width()+5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        for (i = 0; i < 4; i++) {

            // The format call receives a float and prints it as a duration. For example, totalTime
            // 90000 ms gives the labels 00:00, 00:30, 01:00 and 01:30.
            String strPos = formatter.format(totalTime/3f * i);

            //文字的位置
            float left = 0;
            if(i==0){
                left = viewWidth/3f * i;
            }else if((i==1)||(i==2)){
                left = viewWidth/3f * i - getTextWhite(strPos)/2;
            }else{
                left = viewWidth/3f * i - getTextWhite(strPos);
            }
            // The baseline is set to the text height, so each label hangs from the top edge of the
            // view.
            canvas.drawText(strPos, left, getTextHeight(strPos), paint);

            //画圆圈
            float cx = i * (viewWidth/3f) + viewWidth/3f/2;
            float cy = getTextHeight(strPos)/2;
            canvas.drawCircle(cx, cy, radius, paint);


        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;

    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }
}
