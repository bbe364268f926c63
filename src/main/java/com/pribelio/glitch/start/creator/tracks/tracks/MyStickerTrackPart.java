/*
 * Draws a sticker clip on the timeline as a bar coloured through the inherited paints, with the
 * sticker's bitmap as a thumbnail scaled to the bar height and clipped inside it. setPart keeps
 * the sticker so draw can fetch its current bitmap.
 */
package com.pribelio.glitch.start.creator.tracks.tracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.TracksConfig;

public class MyStickerTrackPart extends MyTouchTrackPartHolder {
    protected Context context;

    private RectF clipRect;
    private RectF iconRect;
    private float iconWidth;
    private TouchVideoSticker sticker;
    private float iconHeight;
    private Paint bmpPaint;

    public MyStickerTrackPart() {
        context = TracksConfig.context;
        paint.setColor(Color.parseColor("#6885FF"));
        thumbLinePaint.setColor(Color.parseColor("#6885FF"));
        smallPaint.setColor(Color.parseColor("#CCE4B0E8"));

        clipRect = new RectF();
        iconRect = new RectF();
        iconWidth = DisplayUtil.dpToPx(context, 21);

        bmpPaint = new Paint();

        trackHeight = DisplayUtil.dpToPx(context, 30);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!isSmall) {

            Bitmap bitmap = sticker.getStickerBmp();
            // The method returns before canvas.save(), so a missing bitmap leaves no unbalanced
            // save.
            if(bitmap == null || bitmap.isRecycled()){
                return;
            }

            int save_c = canvas.save();

            float iconWidth = this.iconWidth;
            // The height follows the bitmap's aspect ratio at the 21dp base width.
            float iconHeight = (float) bitmap.getHeight() / bitmap.getWidth() * iconWidth;
            // A thumbnail taller than the track less 2dp is limited to that height, and its width
            // is recomputed from the aspect ratio.
            if (iconHeight > trackHeight - DisplayUtil.dpToPx(context, 2)) {
                iconHeight = trackHeight - DisplayUtil.dpToPx(context, 2);
                iconWidth = bitmap.getWidth() * iconHeight / bitmap.getHeight();
            }

            clipRect.set(location.left, location.top, location.right - DisplayUtil.dpToPx(context, 5), location.bottom);

            canvas.clipRect(clipRect);

            float icon_magin = 0;
            if (isSelect) {
                icon_magin = iconLeftMagin;
            }
            float left = location.left + DisplayUtil.dpToPx(context, 8) + icon_magin;
            float top = location.top + DisplayUtil.dpToPx(context, 3);

            float bottom = location.bottom - DisplayUtil.dpToPx(context, 3);

            // The icon is scaled to the bar height less 3dp at top and bottom, keeping its aspect
            // ratio. For a 200x100 bitmap the base is 21 by 10.5dp, and a 24dp box gives a width
            // of 48dp.
            float new_w = (bottom - top) / iconHeight * iconWidth;

            // Only the left and top are truncated to whole pixels.
            iconRect.set((int) left, (int) top, left + new_w, bottom);

            Rect src_rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            canvas.drawBitmap(bitmap, src_rect, iconRect, bmpPaint);

            canvas.restoreToCount(save_c);
        }
    }


    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);

        bmpPaint.setAlpha(alpha);
    }

    @Override
    public void setSmall(boolean small) {
        // The argument is ignored, so sticker parts always stay full size.
        super.setSmall(false);
    }

    @Override
    public void setPart(Part part) {
        super.setPart(part);

        if (part instanceof TouchVideoSticker) {
            sticker = (TouchVideoSticker) part;
        }
    }

    @Override
    public void update() {
        super.update();

    }
}
