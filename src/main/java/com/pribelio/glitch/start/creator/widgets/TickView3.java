/*
 * Draws number+1 evenly spaced mm:ss labels spanning totalTime, with a small dot in the middle of
 * each interval. onSizeChanged works out number from how many half-screen widths fit in the view,
 * then sets itemWidth to view width / number. onDraw reads both fields, so it depends on
 * onSizeChanged having run. setTotalTime redraws.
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

public class TickView3 extends View {
    private int viewWidth;
    private int viewHeight;
    private int radius;//小标记半径
    float itemWidth;
    private Paint paint;

    private long totalTime;//总时长
    private SimpleDateFormat formatter;
    private int number;


    public TickView3(Context context, AttributeSet attrs) {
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

    private int getTextWhite(String text){
        Rect rect=new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.width()+5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        for (i = 0; i <= number; i++) {

            // Label i shows i/number of totalTime. For example, with number 4 and 120000 ms, i=1
            // gives 00:30.
            String strPos = formatter.format((float)totalTime/number * i);

            //文字的位置
            float h = getTextHeight(strPos);
            float left = i * itemWidth;
            // The first label is left-aligned on its mark, the last is right-aligned, and the
            // inner ones are centred, all using the padded text width.
            if(i!=0){
                if(i==number){
                    left -= getTextWhite(strPos);
                }else{
                    left -= (getTextWhite(strPos)/2);
                }
            }
            canvas.drawText(strPos, left, h, paint);

            //画圆圈
            float cx = i * itemWidth + itemWidth/2f;
            float cy = h/2f;
            canvas.drawCircle(cx, cy, radius, paint);


        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth=w;
        viewHeight=h;
        // Uses integer division. For example, a 2160 px view on a 1080 px screen gives 2160/540 =
        // 4 intervals, and itemWidth is then 540.
        number = viewWidth / (DisplayUtil.getScreenWidth(getContext()) / 2);//默认显示的数量
        itemWidth = (float)viewWidth / number;

    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        invalidate();
    }
}
