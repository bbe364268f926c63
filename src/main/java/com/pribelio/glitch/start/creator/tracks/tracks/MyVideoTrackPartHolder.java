/*
 * Video clip track that draws a 45dp tall clip with a yellow border on top of the base drawing.
 * The border is 2dp and opaque when the clip is selected, and 1dp at half alpha when it is not.
 * The border style is set in the constructor and in setSelect, so it follows the selection state.
 * Transition markers are created as MyTransTrackPartHolder. The hide-transitions flag is kept here
 * and also passed to the base class.
 */
package com.pribelio.glitch.start.creator.tracks.tracks;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.track.TransitionTrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;

public class MyVideoTrackPartHolder extends VideoPartTrack {

    boolean hideTrans = false;
    private Paint selectPaints;
    private Paint paintBg;
    private int dip1;

    public MyVideoTrackPartHolder() {
        trackHeight = DisplayUtil.dp2px(context, 45);
        // The base class's own selection strokes are set to zero, so selection is shown by the
        // selectPaints border.
        selectStrokeWidth = 0;
        graySelectStrokeWidth = 0;
        selectPaints = new Paint();
        selectPaints.setStyle(Paint.Style.STROKE);
        selectPaints.setStrokeWidth(DisplayUtil.dp2px(context, 2));
        selectPaints.setColor(Color.parseColor("#ffffc831"));

        dip1=DisplayUtil.dp2px(context, 1);
        paintBg = new Paint();
        paintBg.setColor(Color.parseColor("#ffffc831"));
        paintBg.setStyle(Paint.Style.FILL);
        // Applies the border style for the selection state that exists at construction; setSelect
        // applies it again on every change.
        if (isSelect) {
            selectPaints.setAlpha(255);
            selectPaints.setStrokeWidth(DisplayUtil.dp2px(context, 2));
        } else {
            selectPaints.setAlpha(127);
            selectPaints.setStrokeWidth(dip1);
        }
    }

    @Override
    protected TransitionTrackPart createTransTrack() {
        return new MyTransTrackPartHolder();
    }

    @Override
    public void setSelect(boolean select) {
        super.setSelect(select);
        if (select) {
            selectPaints.setAlpha(255);
            selectPaints.setStrokeWidth(DisplayUtil.dp2px(context, 2));
        } else {
            selectPaints.setAlpha(127);
            selectPaints.setStrokeWidth(dip1);
        }
    }

    public void setLeftDefaultPadding(int leftDefaultPadding) {
        this.leftDefaultPadding = leftDefaultPadding;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The border is drawn after the base drawing, so it sits on top of the clip along
        // drawPartRect.
        canvas.drawRect(drawPartRect, selectPaints);

    }

    @Override
    public float getTrackHeight() {
        // The height is always 45dp here, whatever trackHeight holds.
        return DisplayUtil.dp2px(context, 45);
    }

    @Override
    public void setHideTrans(boolean hide) {
        hideTrans = hide;
        super.setHideTrans(hide);
    }

    public void setSelectHide() {
        selectPaints.setColor(Color.parseColor("#ffffc831"));
    }

    public void setSmallPadding(int smallPadding) {
        this.smallPadding = smallPadding;
    }
}
