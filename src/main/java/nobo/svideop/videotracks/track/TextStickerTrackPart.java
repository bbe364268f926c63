/*
 * Colours the sticker block pink and, when not small, draws an edit icon followed by the text of
 * an AnimTextSticker part inside the body. The text is clipped 3dp short of the right edge. When
 * selected, the icon and text shift right by clipOffset so they stay in view after the left edge
 * scrolls past the visible start.
 */
package nobo.svideop.videotracks.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.ffplayerlib.core.Part;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.R;
import nobo.svideop.videotracks.TracksConfig;

public class TextStickerTrackPart extends StickerTrackPart2{
    protected Context context5 = TracksConfig.context;
    private Paint textPaint;
    private String text;
    private RectF clipRect;
    private Drawable editIcon;
    private int iconWidth,iconHeight;
    private Rect iconBounds;
    public TextStickerTrackPart() {
        super();
        bodyPaint.setColor(Color.parseColor("#FFA8A8"));
        plusPaint.setColor(Color.parseColor("#FFA8A8"));
        smallLinePaint.setColor(Color.parseColor("#CCFFA8A8"));
        textPaint = new Paint();
        textPaint.setTypeface(TracksConfig.textTypeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(DisplayUtil.dip2px(context5,12));
        clipRect = new RectF();
        iconBounds = new Rect();
        editIcon = context5.getResources().getDrawable(R.mipmap.img_text_edittop);
        iconWidth = DisplayUtil.dip2px(context5,10);
        iconHeight = DisplayUtil.dip2px(context5,12);
    }



    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(!isSmall){
            if(part instanceof AnimTextSticker){
                // The text is re-read on every draw and has its line breaks removed, so it fits
                // one line. For other part types the last text is kept.
                text = ""+ ((AnimTextSticker)part).getCharSequence();
                text = text.replaceAll("[\r\n]","");
            }
            // Saving before clipping and restoring at the end keeps the clip from affecting later
            // drawing on the shared canvas.
            int restore = canvas.save();
            clipRect.set(location.left,location.top,location.right-DisplayUtil.dip2px(context5,3),location.bottom);
            canvas.clipRect(clipRect);
            float off = isSelect?clipOffset:0;
            float left =  location.left + DisplayUtil.dip2px(context5,8) + off;
            // The icon is placed 8dp from the left and centred vertically.
            float top =  location.top + (location.height()-iconHeight)/2;
            iconBounds.set((int)left,(int)top,(int)left+iconWidth,(int)top+iconHeight);
            editIcon.setBounds(iconBounds);
            editIcon.draw(canvas);
            if(text != null){
                Rect bounds = new Rect();
                textPaint.getTextBounds(text,0,text.length(),bounds);
                // Subtracting bounds.left and bounds.top aligns the glyphs' visible box to the
                // 22dp start, after the icon, and centres it vertically with a 2dp nudge down.
                float tl = location.left - bounds.left +DisplayUtil.dip2px(context5,22) + off;
                float tt = location.top +(location.height()-bounds.height())/2-bounds.top+DisplayUtil.dip2px(context5,2);
                canvas.drawText(text,tl,tt,textPaint);
            }
            canvas.restoreToCount(restore);
        }
    }
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        // The edit icon fades with the rest of the block.
        editIcon.setAlpha(alpha);
    }


    @Override
    public void setPart(Part part) {
        super.setPart(part);
    }

}
