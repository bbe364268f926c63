/*
 * Helpers shared by the core tests. They give the path of the clip on the test classpath and its
 * 64x48 size, and they turn a colour into RGB_565 bytes and back so the centre pixel of a decoded
 * frame can be compared.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.ByteBuffer;

/** Test media: clip.mp4 (64x48, 10 fps, 1 s red then 1 s blue, 440 Hz mono AAC at 22050 Hz). */
public final class TestMedia {
    public static final int WIDTH = 64, HEIGHT = 48;

    private TestMedia() {
    }

    public static String clip() {
        // The resource URL is turned into a plain file path, so it can be passed to setPath and to
        // the grabber constructors.
        return new File(TestMedia.class.getResource("/clip.mp4").getFile()).getPath();
    }

    /** A frame as the recorders hand it over: an RGB_565 bitmap's pixel bytes. */
    public static byte[] rgb565(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(color);
        // RGB_565 takes two bytes per pixel, so a 64x48 frame is 6144 bytes.
        byte[] data = new byte[width * height * 2];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(data));
        return data;
    }

    public static void assertColour(int expected, byte[] rgb565, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgb565));
        // Only the centre pixel is compared, which for 64x48 is (32, 24). Each channel may be off
        // by up to 23, because RGB_565 keeps only five or six bits per channel and decoding adds
        // its own error.
        int actual = bitmap.getPixel(width / 2, height / 2);
        assertTrue(String.format("expected %06x, got %06x", expected & 0xffffff, actual & 0xffffff),
                Math.abs(Color.red(actual) - Color.red(expected)) < 24
                        && Math.abs(Color.green(actual) - Color.green(expected)) < 24
                        && Math.abs(Color.blue(actual) - Color.blue(expected)) < 24);
    }
}
