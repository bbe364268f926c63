package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

/** Loads as LoadRunnable does and keeps the thumbnail in the cache under its url. */
class CachingLoadRunnable extends LoadRunnable {

    CachingLoadRunnable(BitmapCache cache, Context context, String url, BitmapCache.CropCallback callback) {
        super(cache, context, url, callback);
    }

    @Override
    public void run() {
        Bitmap bitmap = load();
        if (bitmap != null) {
            synchronized (cache.bitmapCache) {
                cache.bitmapCache.put(url, bitmap);
            }
        }
        cache.handler.post(new DeliverCachedRunnable(cache, callback, bitmap, false));
    }
}
