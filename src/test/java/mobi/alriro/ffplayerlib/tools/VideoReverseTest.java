/*
 * Reverses a ten-frame part of the test clip. It checks that frames and audio come out last first,
 * and that a stopped encoder's writer still accepts a late frame and the end signal. It also
 * checks that stopping makes the reverse steps return 0. Each test gets a new controller and
 * project, and the controller is released afterwards.
 */
package mobi.alriro.ffplayerlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder3;
import mobi.alriro.ffplayerlib.part.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class VideoReverseTest {
    private MediaPlayerController source;
    private VideoProject project;

    /** Frames 5 to 14 of the clip (0.5 s to 1.5 s): five red ones, then five blue ones. */
    @Before
    public void openPart() {
        source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        project = new VideoProject();
        // Frames 5 to 15, with the end not counted, give ten frames.
        project.addVideoPart(new VideoPart(source, 5, 15));
        project.setDpi(DpiLevel.DPI_320);
        project.setReverseMode(VideoReverse.ReverseType.REVERSE);
    }

    @After
    public void release() {
        source.release();
    }

    @Test
    public void framesAndSoundOfThePartComeOutLatestFirst() {
        VideoReverse reverse = new VideoReverseRecorder(project, project.getVideoPart(0), null);
        int stride = source.getLineSizeWidth(), height = TestMedia.HEIGHT;
        byte[][] planes = {new byte[stride * height], new byte[stride * height / 4], new byte[stride * height / 4]};
        List<Integer> lumas = new ArrayList<>();
        // Each videoReverse step returns 0 when no work is left. Between steps, every frame it
        // produced is drained with getOutReverseFrame until that returns 0.
        while (reverse.videoReverse() != 0) {
            while (reverse.getOutReverseFrame(planes) != 0) {
                // stride * height / 2 + WIDTH / 2 is row 24, column 32, the centre of the 64x48 Y
                // plane.
                lumas.add(planes[0][stride * height / 2 + TestMedia.WIDTH / 2] & 0xff);
            }
        }
        assertEquals(10, lumas.size());
        for (int i = 0; i < 10; i++) {
            // blue has luma 41, red 81
            assertEquals(i < 5 ? 41 : 81, lumas.get(i), 4);
        }

        int samples = 0;
        while (reverse.audioReverse() != 0) {
            byte[] pcm;
            while ((pcm = reverse.getOutAudioReverse(1024)) != null) {
                // Each sample is two bytes, so a chunk's sample count is half its length, and the
                // FIFO size must report the same count for it.
                samples += pcm.length / 2;
                assertEquals(pcm.length / 2, reverse.getReadFifoSampleSize());
            }
            // Once a step's output is drained, the FIFO flag reads -1.
            assertEquals(-1, reverse.getReadSampleFifoFlag());
        }
        // 22050 samples are one second at 22050 Hz, the length of the ten frames at 10 fps.
        assertEquals(22050, samples);
        reverse.deleteTempFiles();
    }

    @Test
    public void aStoppedWritersQueueStillTakesTheFramesLeftAndTheEndSignal() throws Exception {
        ReverseEncoder reverse = new ReverseEncoder(project, project.getVideoPart(0), null);
        // The encoder starts out stopped, so the writer thread runs against an encoder that is no
        // longer encoding.
        reverse.encoding = false;
        Thread writer = new Thread(new RecorderFrameWriter(reverse));
        writer.start();
        // the job's thread, one frame past the stop
        Thread job = new Thread(() -> {
            try {
                reverse.frameQueue.put(new VideoRecorder3.FrameMessage());
            } catch (InterruptedException e) {
                return;
            }
            reverse.sendEndSignal();
        });
        // Passing needs the job to finish within 5 s, so neither the put of the late frame nor the
        // end signal may wait for ever on the stopped writer.
        job.start();
        job.join(5000);
        assertFalse(job.isAlive());
        writer.join(5000);
        reverse.deleteTempFiles();
    }

    @Test
    public void stoppingEndsTheReverseSteps() {
        VideoReverse reverse = new VideoReverseRecorder(project, project.getVideoPart(0), null);
        // Stopping before any step has run makes both steps return 0 straight away.
        reverse.stopReleaseing();
        assertEquals(0, reverse.videoReverse());
        assertEquals(0, reverse.audioReverse());
        reverse.deleteTempFiles();
    }
}
