package com.libyuv.util;

/**
 * Stand-in for the libyuv JNI wrapper, done in Java: the conversions this app calls, with BT.601
 * limited-range coefficients as libyuv uses.
 */
public class YuvUtil {

    /**
     * Little-endian RGB 565 (rows of rowBytes bytes) to I420: a w x h Y plane, then U and V planes
     * of ceil(w/2) x ceil(h/2), each chroma sample the mean of its 2x2 block.
     */
    public static void rgb565ToI420(byte[] src, byte[] dst, int rowBytes, int w, int h) {
        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        int uStart = w * h;
        int vStart = uStart + cw * ch;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int[] rgb = rgb565(src, y * rowBytes + x * 2);
                dst[y * w + x] = (byte) (((66 * rgb[0] + 129 * rgb[1] + 25 * rgb[2] + 128) >> 8) + 16);
            }
        }
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int y = cy * 2; y < Math.min(cy * 2 + 2, h); y++) {
                    for (int x = cx * 2; x < Math.min(cx * 2 + 2, w); x++) {
                        int[] rgb = rgb565(src, y * rowBytes + x * 2);
                        r += rgb[0];
                        g += rgb[1];
                        b += rgb[2];
                        n++;
                    }
                }
                r /= n;
                g /= n;
                b /= n;
                dst[uStart + cy * cw + cx] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                dst[vStart + cy * cw + cx] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }

    /** The 8-bit red, green and blue of the little-endian 565 pixel at offset. */
    private static int[] rgb565(byte[] src, int offset) {
        int p = (src[offset] & 0xff) | (src[offset + 1] & 0xff) << 8;
        int r = (p >> 11) & 0x1f;
        int g = (p >> 5) & 0x3f;
        int b = p & 0x1f;
        return new int[]{r << 3 | r >> 2, g << 2 | g >> 4, b << 3 | b >> 2};
    }
}
