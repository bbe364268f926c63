/*
 * Starts 64 threads that each hold an 8 by 8 frame and call loadBitmap at nearly the same moment,
 * then joins them all. Nothing is asserted; the test only needs every loader to finish so each
 * join returns.
 */
package nobo.svideop.videotracks;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {

    /** Thumbnails made on many threads at once, as the time line's loaders make their first ones. */
    @Test
    public void thumbnailsAreMadeOnManyThreadsAtOnce() throws Exception {
        // A latch with count 1 serves as a start gate. Threads spin until it drops to zero, so
        // their loads overlap instead of running as each thread starts.
        CountDownLatch go = new CountDownLatch(1);
        Thread[] loaders = new Thread[64];
        for (int i = 0; i < loaders.length; i++) {
            // 8 × 8 × 2 = 128 bytes, two bytes for each pixel of the 8 by 8 frame.
            BitmapPool.FrameInfo frame = new BitmapPool.FrameInfo("clip.mp4", i, new byte[8 * 8 * 2], 8, 8, 0, 8);
            loaders[i] = new Thread(() -> {
                while (go.getCount() > 0) {
                    Thread.onSpinWait();
                }
                frame.loadBitmap();
            });
            loaders[i].start();
        }
        // Opened only after all 64 threads have started, so they are released together.
        go.countDown();
        for (Thread loader : loaders) {
            loader.join();
        }
    }
}
