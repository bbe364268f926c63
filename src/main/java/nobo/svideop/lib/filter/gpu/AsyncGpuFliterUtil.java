package nobo.svideop.lib.filter.gpu;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.util.PixelBuffer;

/**
 * Filters bitmaps off-screen, on the calling thread, which gets its own GL context for the call.
 */
public class AsyncGpuFliterUtil {

    /**
     * Returns a new bitmap of the same size with the filter applied, or null when there is no
     * bitmap. With recycle the input is freed once it is uploaded.
     */
    public static Bitmap filter(Bitmap bitmap, GPUImageFilter filter, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled() || filter == null) {
            return null;
        }
        GPUImageRenderer renderer = new GPUImageRenderer(filter);
        // the pixels are read from the bottom row up, so the picture is drawn upside down
        renderer.setRotation(Rotation.NORMAL, false, true);
        renderer.setImageBitmap(bitmap, recycle);
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        try {
            buffer.setRenderer(renderer);
            return buffer.getBitmap();
        } finally {
            buffer.destroy();
        }
    }

    /**
     * Gives a two-input filter's second image the same upside-down orientation as the off-screen
     * picture; other filters are left alone.
     */
    public static void filterSetRotation(GPUImageFilter filter) {
        if (filter instanceof GPUImageTwoInputFilter) {
            ((GPUImageTwoInputFilter) filter).setRotation(Rotation.NORMAL, false, true);
        }
    }
}
