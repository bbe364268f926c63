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

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.BitmapPool;
import nobo.svideop.videotracks.FrameCache;
import nobo.svideop.videotracks.TracksConfig;

@RunWith(RobolectricTestRunner.class)
public class VideoPartTrackTest {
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

    @Test
    public void theVideoRowShowsThumbnailsTakenFromTheVideo() throws Exception {
        VideoPartTrack track = new VideoPartTrack();
        track.setPxTimeScale(100);
        track.setVideoPart(new VideoPart(source, 0, source.getFrameCount()));
        track.update();
        track.setVisibleRange(-10, 1080);
        assertFalse(track.updateVideoIcons().isEmpty());

        FrameCache.Frame frame = null;
        for (int i = 0; i < 100 && (frame == null || frame.bitmap == null); i++) {
            Thread.sleep(50);
            List<FrameCache.Frame> frames = FrameCache.getInstance().getFramesByPath(TestMedia.clip());
            frame = frames.isEmpty() ? null : frames.get(0);
        }
        assertNotNull(frame);
        // the 2 s clip has one 5 s slot, taken at its start, where it is red
        assertEquals(0, frame.position);
        int size = BitmapPool.getInstance().getCaptureSize();
        assertEquals(size, frame.bitmap.getWidth());
        assertEquals(size, frame.bitmap.getHeight());

        Bitmap screen = Bitmap.createBitmap((int) track.getTrackWidth() + 10, size + 10, Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(screen));
        int pixel = screen.getPixel((int) track.getLeftPadding() + size / 2, size / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }
}
