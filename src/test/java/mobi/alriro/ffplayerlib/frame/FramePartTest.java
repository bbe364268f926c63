/*
 * Draws frame overlays onto bitmaps and counts non-transparent pixels to check when and how much
 * they show. A border frame draws only between its start and end times, at both preview and export
 * size. A screen mask covers less as it opens. Pass-through touch images still draw after an
 * earlier pass-through has been released.
 */
package mobi.alriro.ffplayerlib.frame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

@RunWith(RobolectricTestRunner.class)
public class FramePartTest {

    /** Draws the part the way DrawFrameView does: only while it contains the time. */
    private static int drawnPixels(FramePart part, long time, int width, int height) {
        // An ARGB_8888 bitmap starts fully transparent, so any pixel with alpha above zero was
        // painted by the part.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (part.contains(time)) {
            part.draw(new Canvas(bitmap), time);
        }
        int count = 0;
        // Only every second pixel in each direction is sampled, a quarter of the bitmap, which is
        // enough to tell drawn from empty.
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void aBorderFrameDrawsFromItsStartToItsEnd() {
        // The part starts at 1000 ms and ends at 3000 ms, and was made for a 360x640 preview.
        FramePart part = new HWMaskFramePart(1080, 1000, 3000, 360, 640);

        assertTrue(drawnPixels(part, 1000, 360, 640) > 0);
        assertTrue(drawnPixels(part, 3000, 360, 640) > 0);
        // The export canvas is larger than the preview the part was made for.
        assertTrue(drawnPixels(part, 2000, 720, 1280) > 0);
        // One millisecond either side of the range draws nothing, while both ends draw, so
        // contains includes both ends.
        assertTrue(drawnPixels(part, 999, 360, 640) == 0);
        assertTrue(drawnPixels(part, 3001, 360, 640) == 0);
        part.release();
    }

    @Test
    public void aScreenMaskOpensOverItsTime() {
        FramePart part = new OpenScreenFramePart(1080, 1000, 5000, 360, 640);

        int closed = drawnPixels(part, 1000, 360, 640);
        int open = drawnPixels(part, 5000, 360, 640);
        assertTrue(closed > 0);
        // The fully open mask at 5000 ms must cover fewer sampled pixels than the closed one at
        // 1000 ms.
        assertFalse(open >= closed);
    }

    @Test
    public void aPassThroughAddedAgainAfterTheLastOneIsReleasedShowsItsImages() {
        // This pass-through is made and released at once, so the part under test is made after the
        // last earlier one has been released.
        new PassThroughFramePart(RuntimeEnvironment.getApplication(), 0).release();
        // Made the way TouchAnimView makes it, with a fixed seed for its random picks.
        AbsTouchAnimPart part = new PassThroughFramePart(RuntimeEnvironment.getApplication(), 0) {
            { random = new Random(5); }
        };
        part.setDuration(1500);
        part.setCanvasWidth(640);
        part.setCanvasHeight(640);
        int[] pixels = new int[640 * 640];
        for (int i = 0; i < 12; i++) {
            // Each tick launches two images, which have flown off the canvas by the next one.
            long time = 1000 + i * 2000L;
            part.setEndTime(time + 400);
            part.touch(0, 0, time);
            Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
            part.onDraw(new Canvas(bitmap), time + 300);
            bitmap.getPixels(pixels, 0, 640, 0, 0, 640, 640);
            int count = 0;
            for (int pixel : pixels) {
                if (Color.alpha(pixel) != 0) {
                    count++;
                }
            }
            // Every tick, not only the first, must leave drawn pixels.
            assertTrue("tick " + i, count > 0);
        }
        part.release();
    }
}
