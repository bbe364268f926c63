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
}
