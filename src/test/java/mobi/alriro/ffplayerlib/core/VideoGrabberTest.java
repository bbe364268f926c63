package mobi.alriro.ffplayerlib.core;

import static mobi.alriro.ffplayerlib.core.TestMedia.HEIGHT;
import static mobi.alriro.ffplayerlib.core.TestMedia.WIDTH;
import static mobi.alriro.ffplayerlib.core.TestMedia.assertColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoGrabberTest {
    private VideoGrabber grabber;

    @Before
    public void open() {
        grabber = new VideoGrabber(TestMedia.clip());
        grabber.start();
    }

    @After
    public void release() {
        grabber.release();
    }

    @Test
    public void opensWithSizeFrameCountAndDuration() {
        assertEquals(WIDTH, grabber.getImageWidth());
        assertEquals(HEIGHT, grabber.getImageHeight());
        assertEquals(10.0, grabber.getFrameRate(), 0.001);
        assertEquals(20, grabber.getLengthInFrames());
        assertEquals(2_000_000L, grabber.getLengthInTime());
        assertEquals(0, grabber.getVideoRotate());
        assertTrue(grabber.getLineSizeWidth() >= WIDTH);
    }

    @Test
    public void seeksToTheExactFrameAndReadsItsColour() {
        byte[] rgb = new byte[WIDTH * HEIGHT * 2];
        grabber.setFrameNumber(9);
        grabber.readFrame(rgb);
        assertColour(Color.RED, rgb, WIDTH, HEIGHT);
        grabber.readFrame(rgb);
        assertColour(Color.BLUE, rgb, WIDTH, HEIGHT);
        grabber.setFrameNumber(2);
        grabber.readFrame(rgb);
        assertColour(Color.RED, rgb, WIDTH, HEIGHT);
    }

    @Test
    public void readsI420PlanesWithTheLineSizeAsStride() {
        int stride = grabber.getLineSizeWidth();
        byte[][] planes = {new byte[stride * HEIGHT], new byte[stride * HEIGHT / 4], new byte[stride * HEIGHT / 4]};
        grabber.setFrameNumber(15);
        grabber.readFrameYUV(planes);
        // blue in BT.601 limited range: Y 41, U 240, V 110
        int last = (HEIGHT - 1) * stride + WIDTH - 1, lastChroma = (HEIGHT / 2 - 1) * stride / 2 + WIDTH / 2 - 1;
        assertEquals(41, planes[0][last] & 0xff, 4);
        assertEquals(240, planes[1][lastChroma] & 0xff, 4);
        assertEquals(110, planes[2][lastChroma] & 0xff, 4);
    }
}
