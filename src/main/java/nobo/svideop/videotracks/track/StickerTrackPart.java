/*
 * Draws a timeline block for a sticker part in a fixed colour. When the track is not small, it
 * also draws a thumbnail of the sticker's bitmap at the left end. The sticker is taken in setPart
 * when the part is a TouchVideoSticker, and its bitmap is read again on each draw.
 */
package nobo.svideop.videotracks.track;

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

public class StickerTrackPart extends StickerTrackPart2 {

    protected Context context4 = TracksConfig.context;
    private TouchVideoSticker sticker;
    private float stickerHeight;
    private RectF clipRect;
    private RectF stickerRect;
    private Paint paint;

    public StickerTrackPart(){
        super();
        bodyPaint.setColor(Color.parseColor("#E4B0E8"));
        plusPaint.setColor(Color.parseColor("#E4B0E8"));
        smallLinePaint.setColor(Color.parseColor("#CCE4B0E8"));
        clipRect = new RectF();
        stickerRect = new RectF();
        stickerHeight = DisplayUtil.dipToPx(context4, 21.0f);
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas){
        super.draw(canvas);
        if(!isSmall){
            Bitmap b = sticker.getStickerBmp();
            if(b!=null){
                // Recycled bitmaps are skipped, since drawing one would throw.
                if(!b.isRecycled()) {
                    int saveCount = canvas.save();
                    // Width starts at stickerHeight and height follows the bitmap's aspect ratio.
                    // If that is taller than trackHeight less 2 dp, height is capped and width
                    // recomputed: a 100 by 200 bitmap at width 63 gives height 126, and a cap of
                    // 84 gives width 42.
                    float width = stickerHeight;
                    float height = b.getHeight() / (float)b.getWidth() * width;
                    if(height > trackHeight - DisplayUtil.dipToPx(context4, 2.0f)){
                        height = trackHeight - DisplayUtil.dipToPx(context4, 2.0f);
                        width = b.getWidth()*height/b.getHeight();
                    }
                    // Clipping 5 dp short of the right edge keeps the thumbnail inside the block,
                    // and restoreToCount removes the clip afterwards.
                    clipRect.set(location.left,location.top,location.right-DisplayUtil.dipToPx(context4, 5.0f),location.bottom);
                    canvas.clipRect(clipRect);
                    float dx = 0;
                    if(isSelect){
                        dx = clipOffset;
                    }
                    float l = location.left+DisplayUtil.dipToPx(context4, 8.0f)+dx;
                    float t = location.top + (location.height()-height)/2;
                    // Left and top are cut to whole pixels, while width and height stay
                    // fractional.
                    stickerRect.set((int)l,(int)t,(int)l+width,(int)t+height);
                    canvas.drawBitmap(b, new Rect(0,0,b.getWidth(),b.getHeight()),stickerRect, paint);
                    canvas.restoreToCount(saveCount);
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha){
        super.setAlpha(alpha);
        // The thumbnail fades together with the block.
        paint.setAlpha(alpha);
    }

    @Override
    public void setPart(Part p){
        super.setPart(p);
        if(p instanceof TouchVideoSticker){
            sticker = (TouchVideoSticker)p;
        }
    }

    @Override
    public void update(){
        super.update();
    }
}
