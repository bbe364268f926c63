/*
 * Loads thumbnail-sized bitmaps for content URIs on a five-thread pool and delivers them through a
 * BitmapCallback on the thread that created the pool, optionally caching them by URI string. The
 * screen width read at construction decides the cache size, whether caching is on, and the target
 * bitmap size. clear and clearMap recycle cached bitmaps, so any bitmap handed out earlier becomes
 * unusable after them.
 */
package com.pribelio.glitch.start.creator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.pribelio.glitch.start.creator.application.VideoApplication;

import lib.media.bitmap.util.BitmapCallback;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class IconBitmapPool {
    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<>();
    private final LinkedHashMap<String, Bitmap> map2 = new LinkedHashMap<>();

    private static IconBitmapPool pool;

    /**
     * Holds 128 entries by default, raised to 256 on screens at least 1080 pixels wide.
     */
    private int poolSize = 64 * 2;//缓存池容量
    private boolean isCache = true;//是否缓存

    /**
     * Recycles and drops the bitmaps in both maps; clearMap below does the same for map only.
     */
    public void clear() {
        synchronized (map) {
            Iterator<Bitmap> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next();
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }
        synchronized (map2) {
            Iterator<Bitmap> iterator = map2.values().iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next();
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map2.clear();
        }
    }

    public void clearMap() {
        synchronized (map) {
            Iterator<Bitmap> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next();
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            map.clear();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getSingleton, so
     * that call must happen on a thread with a looper, normally the main thread.
     */
    private Handler handler = new Handler();

    private ExecutorService executorService;

    private int bitmapSize;

    /**
     * Takes a third of the screen width capped at 1080, e.g. 1440 gives 360 and 720 gives 240.
     */
    private int galleryMaxSize() {
        int screenW = DisplayUtil.getScreenWidth(VideoApplication.context);
        if (screenW > 1080) {
            screenW = 1080;
        }
        return (int) (screenW / 3.0f);
    }


    private IconBitmapPool() {
        int devicesW = DisplayUtil.getScreenWidth(VideoApplication.context);
        // Screens 540 pixels wide or narrower skip caching entirely; widths from 541 to 1079 keep
        // the default 128.
        if (devicesW >= 1080) {
            poolSize = 64 * 4;
        } else if (devicesW <= 540) {
            isCache = false;
        }
        executorService = Executors.newFixedThreadPool(5);
        bitmapSize = galleryMaxSize();
    }

    public static IconBitmapPool getSingleton() {
        if (null == pool) {
            pool = new IconBitmapPool();
        }
        return pool;
    }

    /**
     * Returns true only when the cache had grown past poolSize and was flushed, in which case
     * nothing is loaded and the callback is not called, so the caller has to request again; every
     * other path returns false.
     */
    public boolean getBitmap(final Context mContext, final Uri uri, final BitmapCallback cr) {
        synchronized (this) {
            if (isCache) {
                Bitmap bitmap;
                synchronized (map) {
                    if (map.size() > poolSize) {
                        clear();
                        return true;
                    }

                    bitmap = map.get(uri.toString());
                }
                // A cache hit invokes the callback synchronously on the calling thread before
                // returning.
                if (bitmap != null && !bitmap.isRecycled()) {
                    cr.onBitmapCropFinish(bitmap);
                    return false;
                }
                if (null == executorService) {
                    return false;
                }

                // On a miss the bitmap is loaded off-thread, stored under the URI string and
                // posted back through handler; concurrent misses for the same URI each load, and
                // the last put wins.
                executorService.execute(() -> {
                    Bitmap map = mobi.alriro.ffplayerlib.bitmap.BitmapLoader.loadBitmap(mContext, uri,
                            bitmapSize);
                    synchronized (this.map) {
                        this.map.put(uri.toString(), map);
                    }
                    handler.post(() -> cr.onBitmapCropFinish(map));
                });
            } else {

                if (null == executorService) {
                    return false;
                }

                // Without caching, every request loads a fresh bitmap.
                executorService.execute(() -> {
                    Bitmap bitmap = mobi.alriro.ffplayerlib.bitmap.BitmapLoader.loadBitmap(mContext, uri,
                            bitmapSize);
                    handler.post(() -> cr.onBitmapCropFinish(bitmap));
                });
            }


            return false;
        }
    }

    public boolean isCache() {
        return isCache;
    }

}
