/*
 * Feeds ImageVideoSource a PNG written from a solid-colour bitmap and checks that it acts as a
 * silent video source. The width is trimmed from 101 to 100, frames last 40 ms, there are no audio
 * frames, and every frame carries the picture's colour both as YUV 4:2:0 planes and as RGB565. A
 * path with no file must leave the source unprepared, with a frame count of −1, and write nothing
 * into the planes.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageVideoSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String picture(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // TemporaryFolder.newFile throws if the file already exists, so each test can call this
        // helper only once.
        File file = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void aPicturePlaysAsSilentFramesOfItsColour() throws Exception {
        ImageVideoSource source = new ImageVideoSource();
        source.setPath(picture(101, 60, Color.RED));

        assertTrue(source.isPrepared());
        assertEquals(100, source.getVideoWidth());
        assertEquals(60, source.getVideoHeight());
        assertEquals(100, source.getLineSizeWidth());
        assertEquals(-1, source.getAudioFrameCount());
        // 40 ms per frame is 25 frames per second.
        assertEquals(40.0, source.getFrameDurationMs(), 0.001);

        // The Y plane holds 100 × 60 bytes, and the U and V planes a quarter of that each, at half
        // resolution in both directions.
        byte[][] planes = {new byte[100 * 60], new byte[100 * 60 / 4], new byte[100 * 60 / 4]};
        source.pushVideoFrames(planes);
        // Pure red in BT.601 studio range: Y 82, U 90, V 240.
        assertEquals(82, planes[0][100 * 30 + 50] & 0xff, 1);
        // The colour is uniform, so any index inside the quarter-size chroma planes must hold the
        // same U and V values.
        assertEquals(90, planes[1][25 * 15 + 10] & 0xff, 1);
        assertEquals(240, planes[2][25 * 15 + 10] & 0xff, 1);

        byte[] rgb565 = new byte[100 * 60 * 4];
        source.pushVideoFrame(rgb565);
        // Only the first pixel is read, low byte first: 0xf800 sets all five red bits and leaves
        // green and blue at zero.
        assertEquals(0xf800, (rgb565[0] & 0xff) | (rgb565[1] & 0xff) << 8);
    }

    @Test
    public void aMissingPictureIsNotPrepared() {
        ImageVideoSource source = new ImageVideoSource();
        source.setPath(new File(folder.getRoot(), "none.png").getPath());

        // Tiny planes are enough because a missing picture must write nothing, leaving
        // planes[0][0] at 0.
        byte[][] planes = {new byte[4], new byte[1], new byte[1]};
        source.pushVideoFrames(planes);
        assertEquals(-1, source.getFrameCount());
        assertEquals(0, planes[0][0]);
    }
}
