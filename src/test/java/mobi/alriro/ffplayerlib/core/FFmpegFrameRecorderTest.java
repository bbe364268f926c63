/*
 * Records RGB565 frames and audio pulled from an AudioGrabber into an MP4 with
 * FFmpegFrameRecorder. It then reopens the file with VideoGrabber and AudioGrabber to check size,
 * frame count, duration, frame colours and sound. startRecorder sets TestMedia's frame size, the
 * grabber and its sample rate, the frame rate, and bitrate 0 with quality 6 for both streams, then
 * starts. The second test feeds repeated and skipped timestamps to show which frames the recorder
 * keeps.
 */
package mobi.alriro.ffplayerlib.core;

import static mobi.alriro.ffplayerlib.core.TestMedia.HEIGHT;
import static mobi.alriro.ffplayerlib.core.TestMedia.WIDTH;
import static mobi.alriro.ffplayerlib.core.TestMedia.assertColour;
import static mobi.alriro.ffplayerlib.core.TestMedia.rgb565;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FFmpegFrameRecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FFmpegFrameRecorder startRecorder(String path, AudioGrabber sound, double fps) {
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(path, WIDTH, HEIGHT);
        recorder.setAudioGrabber(sound);
        recorder.setSampleRate(sound.getSampleRate());
        recorder.setFrameRate(fps);
        recorder.setVideoBitrate(0);
        recorder.setVideoQuality(6.0);
        recorder.setAudioQuality(6.0);
        recorder.start();
        return recorder;
    }

    @Test
    public void recordsFramesAndTheGrabbersSoundIntoAnMp4OfTheirLength() throws Exception {
        String path = folder.newFile("video.mp4").getPath();
        AudioGrabber sound = new AudioGrabber(TestMedia.clip());
        sound.start();
        FFmpegFrameRecorder recorder = startRecorder(path, sound, 15);
        byte[] green = rgb565(WIDTH, HEIGHT, Color.GREEN), yellow = rgb565(WIDTH, HEIGHT, Color.YELLOW);
        for (int i = 0; i < 30; i++) {
            // Timestamps are frame numbers: 30 frames at 15 fps span 2 s, green for frames 0–14
            // and yellow for 15–29.
            recorder.recordImage(i < 15 ? green : yellow, i);
        }
        // 43 frames of 1024 samples at 22050 Hz: 1.997 s
        for (int i = 0; i < 43; i++) {
            recorder.recordAudio();
        }
        recorder.stop();
        sound.release();

        VideoGrabber video = new VideoGrabber(path);
        video.start();
        assertEquals(WIDTH, video.getImageWidth());
        assertEquals(HEIGHT, video.getImageHeight());
        assertEquals(30, video.getLengthInFrames());
        assertEquals(2_000_000L, video.getLengthInTime());
        byte[] rgb = new byte[WIDTH * HEIGHT * 2];
        // Frame 14 is the last green one, and the next read gives frame 15, the first yellow, so
        // the colour change must sit exactly at that boundary.
        video.setFrameNumber(14);
        video.readFrame(rgb);
        assertColour(Color.GREEN, rgb, WIDTH, HEIGHT);
        video.readFrame(rgb);
        assertColour(Color.YELLOW, rgb, WIDTH, HEIGHT);
        video.release();

        AudioGrabber audio = new AudioGrabber(path);
        audio.start();
        assertEquals(22050, audio.getSampleRate());
        // 43 × 1024 × 1,000,000 / 22050 gives 1,996,916 µs in integer division; the measured
        // length must fall within 50,000 µs of it.
        assertEquals(43 * 1024 * 1_000_000L / 22050, audio.getLengthInTime(), 50_000);
        assertTrue(AudioGrabberTest.readAll(audio)[1] > 8000);
        audio.release();
    }

    @Test
    public void dropsRepeatedTimestampsAndKeepsGaps() throws Exception {
        String path = folder.newFile("speed.mp4").getPath();
        AudioGrabber sound = new AudioGrabber(TestMedia.clip());
        // sound is never started and recordAudio is never called, so only video frames are
        // written.
        FFmpegFrameRecorder recorder = startRecorder(path, sound, 10);
        byte[] red = rgb565(WIDTH, HEIGHT, Color.RED);
        // Of 0, 0, 1, 1, 2, 4, the repeats are dropped, leaving 0, 1, 2 and 4 as four frames; the
        // gap at 3 is kept as time, so at 10 fps the file lasts five frame times, 500,000 µs.
        for (long pts : new long[] {0, 0, 1, 1, 2, 4}) {
            recorder.recordImage(red, pts);
        }
        recorder.stop();
        sound.release();

        VideoGrabber video = new VideoGrabber(path);
        assertEquals(4, video.getLengthInFrames());
        assertEquals(500_000L, video.getLengthInTime());
        video.release();
    }
}
