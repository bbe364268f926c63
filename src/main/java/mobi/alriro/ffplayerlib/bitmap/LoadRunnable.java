package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Loads the thumbnail of a picture or, through the platform's decoder, of a video, at about the
 * cache's thumbnail size, and hands it to the callback on the cache's handler without caching it.
 * A video that the platform cannot decode gives null.
 */
class LoadRunnable implements Runnable {
    final BitmapCache cache;
    final Context context;
    final String url;
    final BitmapCache.CropCallback callback;

    LoadRunnable(BitmapCache cache, Context context, String url, BitmapCache.CropCallback callback) {
        this.cache = cache;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        cache.handler.post(new DeliverCachedRunnable(cache, callback, load(), false));
    }

    Bitmap load() {
        int size = Math.max(cache.thumbnailSize, 1);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            int sample = 1;
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(url, options);
        }
        try {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame == null) {
                return null;
            }
            float scale = size / (float) Math.min(frame.getWidth(), frame.getHeight());
            if (scale >= 1) {
                return frame;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                    Math.round(frame.getHeight() * scale), true);
            if (scaled != frame) {
                frame.recycle();
            }
            return scaled;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
