package imagelib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the image library's bitmap helper.
 */
public class BitmapUtil {

    /**
     * A new bitmap: src turned by degrees about its centre, mirrored left to right first when
     * flip is set. The canvas grows to hold the turned picture. Null for a missing source.
     */
    public static Bitmap transformBitmap(Bitmap src, int degrees, boolean flip) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        Matrix m = new Matrix();
        if (flip) {
            m.postScale(-1, 1);
        }
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }
}
