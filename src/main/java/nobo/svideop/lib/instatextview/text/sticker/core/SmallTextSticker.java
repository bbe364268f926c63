/*
 * Renders a TextDrawer's text into a cached bitmap and draws that bitmap through the sticker
 * matrix. The bitmap is shrunk uniformly when the content rect is wider than maxWidth.
 * updateBitmap must be called after text changes, since size queries and drawing only use the
 * cache.
 */
package nobo.svideop.lib.instatextview.text.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sticker.core.Sticker;

/**
 * A text sticker: the drawer's text rendered into a bitmap, scaled down to at most maxWidth.
 */
public class SmallTextSticker extends Sticker {
    private TextDrawer textDrawer;
    private int maxWidth;
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public SmallTextSticker(TextDrawer textDrawer, int maxWidth) {
        this.textDrawer = textDrawer;
        this.maxWidth = maxWidth;
    }

    /**
     * Renders the drawer's current text again.
     */
    public void updateBitmap() {
        releaseImage();
        Rect content = textDrawer.getContentRect();
        Rect text = textDrawer.getTextContentRect();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        // A maxWidth of zero or less disables the limit; for example, maxWidth 300 with content
        // 600x200 gives a scale of 0.5.
        float scale = maxWidth > 0 && content.width() > maxWidth ? (float) maxWidth / content.width() : 1f;
        // Each side is at least 1 px, because scaling can round a narrow side down to zero and
        // createBitmap rejects that.
        bitmap = Bitmap.createBitmap(Math.max(1, Math.round(content.width() * scale)),
                Math.max(1, Math.round(content.height() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // After scaling, drawing happens in unscaled content coordinates, so the offsets below
        // equal the drawer's padding.
        canvas.scale(scale, scale);
        textDrawer.drawInCanvas(canvas, (content.width() - text.width()) / 2, (content.height() - text.height()) / 2);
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
     * Recycles and drops the bitmap; the sticker then reports 0x0 until updateBitmap runs again.
     */
    public void releaseImage() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
