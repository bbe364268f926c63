/*
 * Worker body for VideoFrameRenderer.applyBlend, locked and notified like BitmapFilterTask but
 * filtering through the renderer's whole filter group.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

import nobo.svideop.lib.filter.gpu.AsyncGpuFliterUtil;

class RecyclingBitmapFilterTask implements Runnable {
    final VideoFrameRenderer renderer;
    final Bitmap bitmap;

    RecyclingBitmapFilterTask(VideoFrameRenderer renderer, Bitmap bitmap) {
        this.renderer = renderer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        synchronized (renderer.workerThread) {
            // A null or recycled bitmap, or a missing group, leaves filteredBitmap null after a 20
            // ms sleep, so applyBlend returns its input.
            if (this.bitmap != null && !this.bitmap.isRecycled() && renderer.filterGroup != null) {
                renderer.filteredBitmap = AsyncGpuFliterUtil.filter(this.bitmap, renderer.filterGroup, false);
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
