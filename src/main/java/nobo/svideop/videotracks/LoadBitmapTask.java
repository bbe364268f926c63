package nobo.svideop.videotracks;

import android.graphics.Bitmap;

/**
 * Makes the bitmap of a cached frame off the main thread and tells the cache's listener. A frame
 * dropped from the cache meanwhile gives its bitmap straight back.
 */
class LoadBitmapTask implements Runnable {
    final FrameCache cache;
    final FrameCache.Frame frame;
    final BitmapPool.LoadCallback2 callback;

    LoadBitmapTask(FrameCache cache, FrameCache.Frame frame, BitmapPool.LoadCallback2 callback) {
        this.cache = cache;
        this.frame = frame;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = callback.loadBitmap();
        if (bitmap == null) {
            return;
        }
        if (!cache.getFramesByPath(frame.path).contains(frame)) {
            BitmapPool.getInstance().releaseBitmap(bitmap);
            return;
        }
        frame.setBitmap(bitmap);
        if (cache.listener != null) {
            cache.listener.onChanged();
        }
    }
}
