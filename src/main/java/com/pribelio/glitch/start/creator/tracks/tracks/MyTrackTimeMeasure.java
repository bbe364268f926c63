/*
 * Draws the timeline's time ruler on a light grey band at the top or bottom of the canvas, chosen
 * by isTop. The ruler text is 9sp. Drawing the play time is turned off, and the height can be set
 * from outside.
 */
package com.pribelio.glitch.start.creator.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TimeRuler;

public class MyTrackTimeMeasure extends TimeRuler {

    private boolean isTop = true;
    private Paint paintBg;

    public MyTrackTimeMeasure() {
        paint.setTextSize(DisplayUtil.sp2px(context, 9));
        paintBg=new Paint();
        paintBg.setColor(Color.parseColor("#f4f4f4"));
        paintBg.setStyle(Paint.Style.FILL);
    }


    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    @Override
    public void draw(Canvas canvas) {
        // The band is as tall as the 9sp text plus 5dp. It runs from 100px left of zero to 100px
        // past the pixel position of duration, and is drawn before the ruler so the ticks sit on
        // top of it.
        if(isTop)
            canvas.drawRect(-100,0,(float) proxy.time2pix(duration) +100, DisplayUtil.sp2px(context, 9)+DisplayUtil.dp2px(context,5), paintBg);
        else
            canvas.drawRect(-100,canvas.getHeight()-DisplayUtil.sp2px(context,9)-DisplayUtil.dp2px(context,5),(float) proxy.time2pix(duration) +100, getHeight(), paintBg);
        super.draw(canvas);
    }

    /**
     * Left empty, so this ruler draws no play time.
     */
    @Override
    public void drawPlayTime(Canvas canvas, long time) {

    }

    public void setHeight(float height) {
        this.height = height;
    }

}
