/*
 * Tests the video part track that draws a row of thumbnails. It checks the thumbnail of a red test
 * clip, of a green portrait clip recorded in the test, and of a blue JPEG photo, plus the width a
 * part's length gives and visibility against a range. firstThumbnail drives the track through
 * scale, part, update, visible range and icon update, then polls the shared FrameCache until the
 * first frame has a bitmap, and samples the drawn centre pixel. tearDown empties the shared frame
 * cache and bitmap pool so no test sees another's frames.
 */
package nobo.svideop.videotracks.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.BitmapPool;
import nobo.svideop.videotracks.FrameCache;
import nobo.svideop.videotracks.TracksConfig;

@RunWith(RobolectricTestRunner.class)
public class VideoPartTrackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced in the portrait test; tearDown releases whichever source is current.
     */
    private MediaPlayerController source;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TracksConfig.init(app, Typeface.DEFAULT, Typeface.DEFAULT, null);
        TracksConfig.setSizes(DisplayUtil.dpToPx(app, 53), DisplayUtil.dpToPx(app, 45));
        source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
    }

    @After
    public void tearDown() {
        FrameCache.getInstance().release();
        BitmapPool.getInstance().clear();
        source.release();
    }

    /** The centre of the row's first thumbnail (its first 5 s slot, taken at the part's start) as drawn. */
    private static int firstThumbnail(VideoPart part) throws Exception {
        VideoPartTrack track = new VideoPartTrack();
        // At this scale a part is one tenth of its length in milliseconds wide; a 1500 ms part is
        // 150 px, as the width test asserts.
        track.setPxTimeScale(100);
        track.setVideoPart(part);
        track.update();
        // The range from -10 to 1080 px covers the track's start, so its first slot is visible.
        track.setVisibleRange(-10, 1080);
        // An empty result would mean no thumbnail was asked for, and the polling below would never
        // find a frame.
        assertFalse(track.updateVideoIcons().isEmpty());

        FrameCache.Frame frame = null;
        // Loading runs on its own, so the loop polls up to 100 times at 50 ms, about 5 s, until
        // the first frame for the path has a bitmap.
        for (int i = 0; i < 100 && (frame == null || frame.bitmap == null); i++) {
            Thread.sleep(50);
            List<FrameCache.Frame> frames = FrameCache.getInstance().getFramesByPath(part.getVideoSource().getPath());
            frame = frames.isEmpty() ? null : frames.get(0);
        }
        assertNotNull(frame);
        // Position 0 means the thumbnail was taken at the start of the part.
        assertEquals(0, frame.position);
        int size = BitmapPool.getInstance().getCaptureSize();
        // Thumbnails are square, both sides equal to the pool's capture size.
        assertEquals(size, frame.bitmap.getWidth());
        assertEquals(size, frame.bitmap.getHeight());

        // The canvas is 10 px larger than the track width and the capture size, so the thumbnail
        // is not clipped.
        Bitmap screen = Bitmap.createBitmap((int) track.getTrackWidth() + 10, size + 10, Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(screen));
        // Left padding plus half the capture size across, and half of it down, is the centre of
        // the first thumbnail.
        return screen.getPixel((int) track.getLeftPadding() + size / 2, size / 2);
    }

    @Test
    public void theVideoRowShowsThumbnailsTakenFromTheVideo() throws Exception {
        // the 2 s clip has one 5 s slot, taken at its start, where it is red
        int pixel = firstThumbnail(new VideoPart(source, 0, source.getFrameCount()));
        // The limits allow for colour loss in decoding while still telling red from blue.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void aPartIsAsWideAsItsLengthWithItsFractionOfASecond() {
        // Three quarters of the frames gives a length with a fraction of a second; for the 2 s
        // clip that is about 1.5 s.
        VideoPart part = new VideoPart(source, 0, source.getFrameCount() * 3 / 4);
        VideoPartTrack track = new VideoPartTrack();
        track.setPxTimeScale(100);
        track.setVideoPart(part);
        track.update();
        // Within half a pixel, so the fraction of a second adds width instead of being dropped.
        assertEquals(part.getLengthInTime() / 10, track.getValidTrackWidth(), 0.5);
    }

    @Test
    public void aPartFromTheViewsLeftEdgeToPastItsRightIsVisible() {
        VideoPartTrack track = new VideoPartTrack();
        track.setPxTimeScale(100);
        track.setVideoPart(new VideoPart(source, 0, source.getFrameCount()));
        track.update();
        float left = track.getLeftValue();
        // The range begins at the track's left value and covers half its valid width, so part of
        // the track lies in view.
        track.setVisibleRange(left, left + (float) track.getValidTrackWidth() / 2);
        assertTrue(track.isVisible());
    }

    @Test
    public void aPortraitVideoEightPixelsPastASixteenWideColumnShowsItsThumbnail() throws Exception {
        // 40 wide as 360: its frames were converted past the end of the buffer, which aborted the JVM
        String path = folder.newFile("portrait.mp4").getPath();
        // 40 by 72 at 10 fps; the 20 frames below make a 2 s clip.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(path, 40, 72);
        recorder.setFrameRate(10);
        recorder.start();
        for (int i = 0; i < 20; i++) {
            // Each frame is a solid green RGB 565 image, stamped with its index i.
            recorder.recordImage(TestMedia.rgb565(40, 72, Color.GREEN), i);
        }
        recorder.stop();
        // The setUp source is released before it is replaced, so tearDown only has to release the
        // new one.
        source.release();
        source = new MediaPlayerController();
        source.setPath(path);
        int pixel = firstThumbnail(new VideoPart(source, 0, source.getFrameCount()));
        // The portrait clip's thumbnail must come out green, with red low.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void aJpegPhotoShowsItsPicture() throws Exception {
        File photo = folder.newFile("photo.jpg");
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Quality 100 keeps the JPEG close to pure blue, within the limits checked below.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageVideoSource image = new ImageVideoSource();
        image.setPath(photo.getPath());
        // 4 s, as the editor makes a photo's part
        ImageVideoPart part = new ImageVideoPart(image);
        // Frames for 4000 ms at the part's per-frame wait time, the same sum used in the animation
        // test.
        part.setFrameRange(0, (int) (4000 / part.getFrameWaitTime()));
        int pixel = firstThumbnail(part);
        // The photo's thumbnail must come out blue, with red low.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }
}
