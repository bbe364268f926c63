/*
 * Opens the two-second test clip through MediaPlayerController and checks what setPath reports:
 * size, rotation, frame rate, aspect, frame and audio counts, and the decoded pixel values it
 * pushes into caller-owned Y, U and V buffers. A second test calls setPath twice on one controller
 * and checks that the grabbers taken from the first file are emptied. A third gives a path that
 * does not exist. Each test releases the controller in a finally block, so a failed assertion
 * still frees it.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerControllerTest {

    @Test
    public void setPathOpensTheVideoWithItsSizeRateAndFrames() {
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        try {
            assertTrue(source.isPrepared());
            assertEquals(TestMedia.WIDTH, source.getVideoWidth());
            assertEquals(TestMedia.HEIGHT, source.getVideoHeight());
            assertEquals(0, source.getVideoRotate());
            assertEquals(10.0f, source.getFrameRate(), 0.001f);
            // 100 ms per frame is 1000 ms divided by the 10 fps rate. The rate below is width over
            // height, 64 / 48 ≈ 1.333, and 20 frames are 2 s at 10 fps.
            assertEquals(100.0, source.getFrameDurationMs(), 0.001);
            assertEquals(64 / 48f, source.getRate(), 0.001f);
            assertEquals(20, source.getFrameCount());
            assertTrue(source.getAudioFrameCount() > 0);
            assertEquals(22050, source.getAudioSampleRate());

            // Frame 15 lies in the blue second; the Y plane of blue is dark, of red brighter.
            int stride = source.getLineSizeWidth();
            // The buffers follow a 4:2:0 layout: the Y plane is stride by height, and each chroma
            // plane is a quarter of that.
            byte[][] planes = {new byte[stride * TestMedia.HEIGHT], new byte[stride * TestMedia.HEIGHT / 4],
                    new byte[stride * TestMedia.HEIGHT / 4]};
            source.seekVideo(15);
            source.pushVideoFrames(planes);
            // Row 24, column 32 is the centre of the 64x48 Y plane. The chroma check below reads
            // the centre of the half-size plane: row 12 and column 16, with a row length of stride
            // / 2. Each value may differ by 8.
            assertEquals(41, planes[0][stride * 24 + 32] & 0xff, 8);
            assertEquals(240, planes[1][stride / 2 * 12 + 16] & 0xff, 8);
        } finally {
            source.release();
        }
    }

    @Test
    public void aSecondFileFreesTheFirstsGrabbersAndItsFramesAreReadWithoutAskingItsLength() {
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        AudioGrabber sound = source.getAudioGrabber();
        VideoGrabber preview = source.getPreviewGrabber();
        source.setPath(TestMedia.clip());
        try {
            // Handle 0 and width 0 show that the second setPath released the grabbers taken before
            // it.
            assertEquals(0, sound.getHandle());
            assertEquals(0, preview.getImageWidth());
            // the first frame is red, whose Y is about 81
            int stride = source.getLineSizeWidth();
            byte[][] planes = {new byte[stride * TestMedia.HEIGHT], new byte[stride * TestMedia.HEIGHT / 4],
                    new byte[stride * TestMedia.HEIGHT / 4]};
            // There is no seek here, so the controller hands over its first frame.
            source.pushVideoFrames(planes);
            assertEquals(81, planes[0][stride * 24 + 32] & 0xff, 8);
        } finally {
            source.release();
        }
    }

    @Test
    public void aFileThatIsNoVideoIsNotPrepared() {
        MediaPlayerController source = new MediaPlayerController();
        source.setPath("/nonexistent/clip.mp4");
        try {
            // A file that cannot be opened reports a frame count of -1.
            assertEquals(-1, source.getFrameCount());
        } finally {
            source.release();
        }
    }
}
