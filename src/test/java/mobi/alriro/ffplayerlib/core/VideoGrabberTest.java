/*
 * Seeks a VideoGrabber on the test clip and reads RGB_565 frames. The centre colour shows that a
 * seek lands on the exact frame and that the next read moves on by one. Each test gets a freshly
 * started grabber, which is released afterwards.
 */
package mobi.alriro.ffplayerlib.core;

import static mobi.alriro.ffplayerlib.core.TestMedia.HEIGHT;
import static mobi.alriro.ffplayerlib.core.TestMedia.WIDTH;
import static mobi.alriro.ffplayerlib.core.TestMedia.assertColour;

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
    public void seeksToTheExactFrameAndReadsItsColour() {
        byte[] rgb = new byte[WIDTH * HEIGHT * 2];
        // Frame 9 is the last red one, at 0.9 s. The read after it gives frame 10, the first blue
        // one, and seeking back to frame 2 gives red again.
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
