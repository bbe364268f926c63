package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;

/** Hands a thumbnail to its callback; fromCache tells whether it was already in the cache. */
class DeliverCachedRunnable implements Runnable {
    final BitmapCache cache;
    final BitmapCache.CropCallback callback;
    final Bitmap bitmap;
    final boolean fromCache;

    DeliverCachedRunnable(BitmapCache cache, BitmapCache.CropCallback callback, Bitmap bitmap) {
        this(cache, callback, bitmap, true);
    }

    DeliverCachedRunnable(BitmapCache cache, BitmapCache.CropCallback callback, Bitmap bitmap, boolean fromCache) {
        this.cache = cache;
        this.callback = callback;
        this.bitmap = bitmap;
        this.fromCache = fromCache;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onBitmapCropFinish(bitmap, fromCache);
        }
    }
}
