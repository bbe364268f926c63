/*
 * Worker body for VideoFrameRenderer.applyFilterChain: filters the bitmap with the renderer's
 * current filter into filteredBitmap, or sleeps 20 ms when no filter is set, then wakes the
 * waiting caller.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

import nobo.svideop.lib.filter.gpu.AsyncGpuFliterUtil;

class BitmapFilterTask implements Runnable {
    final VideoFrameRenderer renderer;
    final Bitmap bitmap;

    BitmapFilterTask(VideoFrameRenderer renderer, Bitmap bitmap) {
        this.renderer = renderer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The caller holds this Thread's monitor from start until wait, so this body only runs
        // after wait releases it and the notify cannot arrive early.
        synchronized (renderer.workerThread) {
            if (renderer.filter != null) {
                renderer.filteredBitmap = AsyncGpuFliterUtil.filter(bitmap, renderer.filter, false);
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }

            renderer.workerThread.notify();
        }
    }
}
