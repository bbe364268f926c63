/*
 * Video sticker whose bitmap is text rendered by a TextDrawer: updateBitmap sizes a new ARGB_4444
 * bitmap to the drawer's content plus padding on each side and draws the text centred in it,
 * replacing and recycling any previous bitmap.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import nobo.svideop.lib.instatextview.R;
import nobo.svideop.lib.instatextview.text.TextDrawer;

public class TextVideoSticker extends VideoSticker {
    private TextDrawer textDrawer;

    public TextVideoSticker(Context context, TextDrawer textDrawer) {
        super(context);
        this.textDrawer=textDrawer;
        textPadding = (int) context.getResources().getDimension(R.dimen.show_text_padding);
    }
    /**
     * Field initializers run before the constructor body, so the 50 here is overwritten by the
     * dimension resource read in the constructor.
     */
    private int textPadding=50;

    public void updateBitmap() {
        if(textDrawer==null)return;
        int contentWidth= textDrawer.getContentRect().width();
        int contentHeight= textDrawer.getContentRect().height();

        int contentTextWidth= textDrawer.getTextContentRect().width();
        int contentTextHeight= textDrawer.getTextContentRect().height();

        int destWidth=contentWidth+textPadding*2;
        int destHeight=contentHeight+textPadding*2;
        // Content 200x80, text 180x60 and padding 50 give a 300x180 bitmap with the text drawn at
        // (60, 60).
        int x= (destWidth-contentTextWidth)/2;
        int y= (destHeight-contentTextHeight)/2;

        if(destWidth>0&&destHeight>0){
            if(stickerBmp!=null&&!stickerBmp.isRecycled()){
                stickerBmp.recycle();
                stickerBmp=null;
            }
            stickerBmp=Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_4444);
            if(stickerBmp==null)return;
            Canvas canvas=new Canvas(stickerBmp);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                   | Paint.FILTER_BITMAP_FLAG));
            textDrawer.drawInCanvas(canvas,x,y);
        }
    }
}
