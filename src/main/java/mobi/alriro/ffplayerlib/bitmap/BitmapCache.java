/*
 * Keeps one process-wide cache that delivers a bitmap for a URL to a CropCallback, either from an
 * in-memory map keyed by URL or by queuing a load task on a five-thread pool. loadBitmap is the
 * entry point and locks the instance, while clearCache locks the map, so an over-full cache takes
 * both locks in that order. The Handler field is created with no Looper argument, so it binds to
 * the thread that first calls getInstance, and cached hits are posted to that thread.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class BitmapCache {

    int thumbnailSize;
    private int maxSize;
    private boolean cacheEnabled = true;
    private ExecutorService executor;
    final LinkedHashMap<String, Bitmap> bitmapCache;
    Handler handler = new Handler();
    private static BitmapCache instance;

    public interface CropCallback{
        public abstract void onBitmapCropFinish(Bitmap bitmap, boolean cropChanged);
    }


    private BitmapCache(){
        // Entry limit of 256; loadBitmap clears everything once the map holds more than this.
        maxSize = 128*2;
        // Width capped at 1080 and divided by six, e.g. a 1440-wide screen gives 1080 / 6 = 180, a
        // 720-wide one gives 120.
        thumbnailSize = computeThumbnailSize();
        bitmapCache = new LinkedHashMap<>();
        executor = Executors.newFixedThreadPool(5);
    }

    private int computeThumbnailSize(){
        int w = DisplayUtil.getScreenWidth(AppContextHolder.context);
        if(w > 1080){
            w = 1080;
        }
        return w / 6;
    }

    public static BitmapCache getInstance(){
        // The first call builds the instance; every later call returns that same object.
        if(instance == null){
            instance = new BitmapCache();
        }
        return instance;
    }


    public void clearCache(){
        synchronized (bitmapCache){
            // Every live bitmap is recycled, not just dropped, so a caller still holding one from
            // this cache must not draw it after a clear.
            for(Bitmap bmp : bitmapCache.values()){
                if(bmp != null && !bmp.isRecycled()){
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    public boolean loadBitmap(Context context, String url, CropCallback callback){
        synchronized (this){
            if(cacheEnabled){
                // At 257 or more entries the whole map is recycled and emptied and true is
                // returned with no load queued and no callback, so the caller has to ask again;
                // every other path returns false.
                if(bitmapCache.size() > maxSize){
                    clearCache();
                    return true;
                }
                Bitmap bmp = bitmapCache.get(url);
                if(bmp != null && !bmp.isRecycled()){
                    // Even a hit is posted through the handler, so the callback always runs later
                    // on the handler's thread, never inside this call.
                    handler.post(new DeliverCachedRunnable(this, callback, bmp));
                }else {
                    if(executor == null) return false;
                    executor.execute(new CachingLoadRunnable(this, context, url, callback));
                }
            }else{
                // With caching off, the load goes through LoadRunnable and never touches the map.
                if(executor == null) return false;
                executor.execute(new LoadRunnable(this, context, url, callback));
            }
            return false;
        }
    }

}
