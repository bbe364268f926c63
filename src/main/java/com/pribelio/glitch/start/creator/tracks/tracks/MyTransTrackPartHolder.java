/*
 * Draws the transition marker placed at the head of a video clip. It shows a colour chip in the
 * narrow layout and an icon in the full-size layout. update decides whether a transition can be
 * shown and sizes the marker. updateTransIcon reloads the icon bitmaps only when the clip's head
 * transition has changed. draw falls back to a default drawable when no usable bitmaps exist.
 * Nothing is drawn or hit while transitions are hidden.
 */
package com.pribelio.glitch.start.creator.tracks.tracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;
import nobo.svideop.videotracks.track.TransitionTrackPart;

public class MyTransTrackPartHolder extends TransitionTrackPart {

    /**
     * Starts as 1 and is converted to pixels in the constructor; it insets the default drawable
     * when the marker is not selected.
     */
    protected int dip2 =1;
    protected Bitmap selectIcon;
    protected Drawable noTrans;

    public MyTransTrackPartHolder() {
        iconSize = DisplayUtil.dp2px(context,18);
        noTrans = context.getResources().getDrawable(IdController.getIntmipmap("img_top_transitions"));
        dip2 = DisplayUtil.dp2px(context,dip2);
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // With transitions hidden nothing is drawn and nothing is hit, so a tap reaches the clip.
        if (hideTrans) {
            return false;
        }

        return super.selectTrackPart(x, y);
    }

    @Override
    public void setSelect(boolean select) {
        super.setSelect(select);
    }

    @Override
    protected void updateTransIcon() {
        // The reference comparison makes the bitmap reload run only when a different transition
        // object is attached; when the transition is removed, both icons are cleared.
        if (videoPart != null && videoPart.getHeadTransition() != videoTransition) {
            videoTransition = videoPart.getHeadTransition();
            if (videoTransition != null) {
                icon = videoTransition.getIconBitmap(TracksConfig.context);
                selectIcon = videoTransition.getSelectIconBitmap(TracksConfig.context);
            } else {
                icon = null;
                selectIcon = null;
            }
        }
    }



    @Override
    public void update() {
        // Clips shorter than 2000 in getLengthInTime units get no transition marker, and draw
        // returns early for them.
        validTrans = videoPart.getLengthInTime() >= 2000;
        trackWidth = isSmall ? smallWidth : bigWidth;
        trackHeight = isSmall ? smallHeight : bigHeight;
        // When transitions are hidden, the full-size dimensions are kept even in the narrow
        // layout.
        if (hideTrans) {
            // 转场不需要显示区域
            trackWidth = bigWidth;
            trackHeight = bigHeight;
        }
        updateTransIcon();
    }


    @Override
    public void draw(Canvas canvas) {

        if (hideTrans) return;
        if (!validTrans) return;

        drawPartRect.set(location.left, location.top, location.right, location.bottom);
        float small = DisplayUtil.dp2px(context, 2);
        // In the narrow layout the chip is blue when a transition is set and grey when none is
        // set, and it uses the current alpha.
        if (isSmall) {
            if (videoTransition != null) {
                paint.setColor(Color.parseColor("#3290FF"));
            } else {
                paint.setColor(Color.parseColor("#757575"));
            }
            paint.setAlpha(alpha);
            canvas.drawRoundRect(drawPartRect, small, small, paint);
        } else {
            paint.setColor(Color.parseColor("#757575"));
        }

        if (!isSmall && icon != null && !icon.isRecycled() && selectIcon != null && !selectIcon.isRecycled()) {
            int w = iconSize;
            // The height keeps the icon's aspect ratio at iconSize width; an icon of 100 by 50
            // drawn at an iconSize of 36px becomes 36 by 18, centred in the marker.
            int h = Math.round((float) (icon.getHeight() * iconSize) / icon.getWidth());
            int x =  Math.round(drawPartRect.left + (drawPartRect.width() - w) / 2f);
            int y =  Math.round(drawPartRect.top + (drawPartRect.height() - h) / 2f);
            Rect icon_rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            Rect des_rect = new Rect(x, y, x+w, y+h);
            canvas.drawBitmap(isSelect?selectIcon:icon, icon_rect, des_rect, null);
        }else if (!isSmall) {
            updateTransIcon();
            if(isSelect){
                float magin= drawPartRect.width()/8f;
                noTrans.setBounds(
                        (int) (drawPartRect.left+magin), (int) (drawPartRect.top+magin),
                        (int) (drawPartRect.right-magin), (int) (drawPartRect.bottom-magin));
            }else
                noTrans.setBounds((int) drawPartRect.left+dip2, (int) drawPartRect.top+dip2,
                        (int) drawPartRect.right-dip2, (int) drawPartRect.bottom-dip2);
            noTrans.draw(canvas);

        }
    }
}
