package lib.media.bitmap.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the media library's bitmap callback: told when a bitmap is ready.
 */
public interface BitmapCallback {
    void onBitmapCropFinish(Bitmap bitmap);
}
