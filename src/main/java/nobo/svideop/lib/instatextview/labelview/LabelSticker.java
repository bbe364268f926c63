/*
 * Draws a TextDrawer's text onto a rounded tag and caches the result in a bitmap, which the
 * sticker framework places with a matrix. updateBitmap must run after every text or style change,
 * because getWidth, getHeight and drawing only read the cached bitmap. releaseImage frees it and
 * leaves the sticker zero-sized.
 */
package nobo.svideop.lib.instatextview.labelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sticker.core.Sticker;

/**
 * A label sticker: the drawer's text on a rounded dark tag.
 */
public class LabelSticker extends Sticker {
    private TextDrawer textDrawer;
    private Bitmap bitmap;
    private float corner;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Paint tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelSticker(Context context, TextDrawer textDrawer) {
        this.textDrawer = textDrawer;
        // The corner radius is 8 dp, and the same value is the margin around the text, so at
        // density 2 both are 16 px.
        corner = context.getResources().getDisplayMetrics().density * 8;
        tagPaint.setColor(0xB3000000);
    }

    /**
     * Renders the tag with the drawer's current text.
     */
    public void updateBitmap() {
        releaseImage();
        Rect content = textDrawer.getContentRect();
        Rect text = textDrawer.getTextContentRect();
        // An empty content rect leaves the bitmap null, because a zero-sized bitmap cannot be
        // created; the sticker then reports 0x0 and draws nothing.
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        int pad = Math.round(corner);
        // For example, a 200x80 content rect with a 16 px corner gives a 232x112 tag.
        bitmap = Bitmap.createBitmap(content.width() + pad * 2, content.height() + pad * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner, corner, tagPaint);
        // Centring the text content rect puts the text at the drawer's padding plus the corner
        // margin from each edge.
        textDrawer.drawInCanvas(canvas, (bitmap.getWidth() - text.width()) / 2, (bitmap.getHeight() - text.height()) / 2);
    }

    @Override
    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public void drawInCanvas(Canvas canvas, Matrix matrix) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /**
     * updateBitmap calls this first, so each rebuild recycles the previous tag before making a new
     * one.
     */
    public void releaseImage() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
