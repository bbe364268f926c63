package nobo.svideop.lib.filter.gpu.util;

import java.nio.IntBuffer;

/**
 * A pixel buffer drawn many times: each render reuses the same w×h int buffer, which the caller
 * reads before the next render.
 */
public class ReusablePixelBuffer extends PixelBuffer {

    public ReusablePixelBuffer(int width, int height) {
        super(width, height);
    }

    /**
     * Draws one frame and returns its pixels, the bottom row first; blank when nothing is set.
     */
    public IntBuffer renderInBuffer() {
        return drawAndRead();
    }
}
