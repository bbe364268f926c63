/*
 * Draws a text-track part on the timeline, with a text icon and the sticker's text placed over the
 * rounded bar that the parent holder draws. It takes the text from the part on each draw when that
 * part is an AnimTextSticker, with line breaks removed. It keeps the part in its full-size layout
 * and clips its own drawing to the bar. It shifts the icon and text right by the parent's
 * iconLeftMagin while the part is selected.
 */
package com.pribelio.glitch.start.creator.tracks.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pribelio.glitch.start.creator.application.IdController;

import mobi.alriro.ffplayerlib.core.Part;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;

public class MyTextTrackPart extends MyTouchTrackPartHolder {

    protected Context context = TracksConfig.context;


    private Paint textPaint;
    private RectF clipRect;
    private String text;
    private Drawable textIcon;
    private int iconWidth;
    private int iconHeight;
    private Rect iconRect;

    public MyTextTrackPart() {
        paint.setColor(Color.parseColor("#a34a28"));
        thumbLinePaint.setColor(Color.parseColor("#a34a28"));
        smallPaint.setColor(Color.parseColor("#CCFFA8A8"));
        textPaint = new Paint();
        textPaint.setTypeface(TracksConfig.textTypeface);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DisplayUtil.dp2px(context, 12));
        clipRect=new RectF();
        iconRect=new Rect();
        textIcon = context.getResources().getDrawable(IdController.getIntmipmap("img_text_edittop"));
        iconWidth = DisplayUtil.dp2px(context, 10);
        iconHeight = DisplayUtil.dp2px(context, 12);

        trackHeight = DisplayUtil.dp2px(context,30);
    }


    @Override
    public void setSmall(boolean small) {
        // The argument is ignored and false is always passed up, so this track never switches to
        // the narrow layout.
        super.setSmall(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (isSmall) return;
        if (part instanceof AnimTextSticker) {
            text = "" + ((AnimTextSticker) part).getCharSequence();
            // Both carriage returns and line feeds are removed so the label stays on one line.
            text = text.replaceAll("[\r\n]", "");
        }


        int save =canvas.save();
        // The clip stops 3dp short of the bar's right edge, so long text is cut off before the
        // right end of the bar.
        clipRect.set(location.left, location.top,location.right-DisplayUtil.dp2px(context,3),location.bottom);
        canvas.clipRect(this.clipRect);

        // When the part's left edge is scrolled out of view, iconLeftMagin is the hidden width, so
        // the icon and text move right by that amount and stay visible.
        float mg= isSelect?iconLeftMagin:0;
        int iconLeft = (int) (location.left + DisplayUtil.dp2px(context, 8) + mg);
        int iconTop = (int) (location.top + (location.height() - iconHeight) / 2f);
        iconRect.set(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
        textIcon.setBounds(iconRect);
        textIcon.draw(canvas);

        if(text!=null) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

           // The text is placed 22dp from the bar's left edge, just past the icon, which starts at
           // 8dp and is 10dp wide; subtracting bounds.left and bounds.top lines up the glyphs'
           // real ink box rather than the baseline.
           float px =  (location.left - bounds.left) + DisplayUtil.dp2px(context, 22);
            float py =  (location.top + (location.height() - bounds.height()) / 2) - bounds.top+ DisplayUtil.dp2px(context, 2);
           canvas.drawText(text, px+mg, py, textPaint);

        }

        canvas.restoreToCount(save);

    }


    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        // The icon drawable fades together with the text and the bar.
        textIcon.setAlpha(alpha);
    }

    @Override
    public void setPart(Part part) {
        super.setPart(part);
    }
}
