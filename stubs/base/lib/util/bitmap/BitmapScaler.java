package base.lib.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Stand-in for the base library's bitmap scaler.
 */
public class BitmapScaler {

    /**
     * A new bitmap, the source scaled to fit inside maxWidth x maxHeight with its aspect kept.
     * The source is never returned, so the caller may recycle both. Null for a missing source.
     */
    public static Bitmap scale(Bitmap src, int maxWidth, int maxHeight) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        float ratio = Math.min(maxWidth / (float) src.getWidth(), maxHeight / (float) src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * ratio));
        int h = Math.max(1, Math.round(src.getHeight() * ratio));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setScale(w / (float) src.getWidth(), h / (float) src.getHeight());
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
