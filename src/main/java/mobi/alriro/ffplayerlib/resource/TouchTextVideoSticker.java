/*
 * Renders the text of a TextDrawer into the inherited stickerBmp, so the text can move like any
 * touch-driven sticker. updateBitmap sizes the bitmap to the drawer's content rect plus padding on
 * every side and centers the text rect in it, so it must be called again whenever the text or its
 * style changes.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import nobo.svideop.lib.instatextview.R;
import nobo.svideop.lib.instatextview.text.TextDrawer;

public class TouchTextVideoSticker extends TouchVideoSticker {

    private TextDrawer textDrawer;       //文字绘制
    private int textPadding = 50;

    /**
     * 手指touch的文字类对象
     * @param context 上下文
     * @param textDrawer 文字绘制
     */
    public TouchTextVideoSticker(Context context,TextDrawer textDrawer) {
        super(context);
        this.textDrawer = textDrawer;

        // The resource dimension, in pixels, always replaces the initial 50 for instances built
        // here.
        textPadding = (int) context.getResources().getDimension(R.dimen.show_text_padding);
    }

    //绘制出文字Bitmap
    public void updateBitmap() {
        if(textDrawer == null){
            return;
        }
        int rectW = textDrawer.getContentRect().width();
        int rectH = textDrawer.getContentRect().height();

        int textRectW = textDrawer.getTextContentRect().width();
        int textRectH = textDrawer.getTextContentRect().height();

        // Padding goes on both sides: a 200x80 content rect with padding 50 gives a 300x180
        // bitmap.
        int bitmapW = rectW + textPadding * 2;
        int bitmapH = rectH + textPadding * 2;

        // Centers the text rect: with a 180x60 text rect in that 300x180 bitmap, the text starts
        // at (60, 60).
        int textX = (bitmapW-textRectW)/2;
        int textY = (bitmapH-textRectH)/2;

        // This check comes before the recycle, so an empty content rect leaves the previous bitmap
        // in place.
        if(bitmapW <= 0 || bitmapH <= 0){
            return;
        }

        if(stickerBmp != null&&!stickerBmp.isRecycled()){
            stickerBmp.recycle();
            stickerBmp = null;
        }

        stickerBmp = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_4444);
        if(stickerBmp == null)
            return;

        Canvas canvas = new Canvas(stickerBmp);

        // Adds bitmap filtering and anti-aliasing to every Paint used on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

        textDrawer.drawInCanvas(canvas,textX,textY);
    }
}
