/*
 * Opens an AudioGrabber on the TestMedia clip before each test and releases it after. The clip
 * reads as 2 s of 22050 Hz mono, a loud tone of 44100 samples. readAll drains a grabber in
 * 1024-sample requests, checking each frame's size against the grabber's own count and summing
 * samples and peak. The tests use it after a seek, after speed and volume changes, and after
 * mixing; one test opens a soundless picture, and FFmpegFrameRecorderTest also reuses readAll.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioGrabberTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AudioGrabber grabber;

    @Before
    public void open() {
        grabber = new AudioGrabber(TestMedia.clip());
        grabber.start();
    }

    @After
    public void release() {
        grabber.release();
    }

    /** Reads 1024-sample frames to the end; returns the samples read and their peak. */
    static int[] readAll(AudioGrabber grabber) {
        int samples = 0, peak = 0;
        byte[] pcm;
        // A null read ends the loop, and after it the fifo flag must be 4.
        while ((pcm = grabber.readSampleFromFifo(1024)) != null) {
            // The grabber's sample count for the last read must match the frame, at two bytes per
            // 16-bit sample.
            assertEquals(pcm.length / 2, grabber.getReadFifoSampleSize());
            samples += pcm.length / 2;
            for (int i = 0; i < pcm.length; i += 2) {
                // Samples are 16-bit little-endian: the low byte is masked to 0..255, the high
                // byte keeps its sign and is shifted by 8, and the short cast restores the sign
                // before abs.
                peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
            }
        }
        assertEquals(4, grabber.getReadSampleFifoFlag());
        return new int[] {samples, peak};
    }

    @Test
    public void aMusicSourceReadToItsEndStandsAtItsLength() {
        AudioSource2 music = new AudioSource2();
        music.open(TestMedia.clip());
        // One readChunk per audio frame; afterwards position must be within 1 of 2000, matching
        // the 2 s clip.
        for (int i = 0; i < music.getAudioFrameCount(); i++) {
            music.readChunk();
        }
        assertEquals(2000, music.position, 1);
        music.release();
    }

    @Test
    public void readsTheToneAsMonoPcmFrames() {
        assertEquals(22050, grabber.getSampleRate());
        assertEquals(1, grabber.getAudioChannels());
        assertEquals(2_000_000L, grabber.getLengthInTime());
        // 44100 samples in 1024-sample frames is 43.07, so 44 frames including the partial last
        // one.
        assertEquals(44, grabber.getLengthInSamples());
        int[] read = readAll(grabber);
        // 22050 Hz for 2 s gives 44100 samples; a peak above 8000 shows the tone is not silence.
        assertEquals(44100, read[0]);
        assertTrue(read[1] > 8000);
    }

    @Test
    public void seekSpeedAndVolumeApplyToTheNextReads() {
        // Seeking to 1000 leaves the second half, 22050 samples; after one 1024-sample read the
        // flag must be 3, and 22050 − 1024 remain.
        grabber.setTimestamp(1000);
        grabber.readSampleFromFifo(1024);
        assertEquals(3, grabber.getReadSampleFifoFlag());
        assertEquals(22050 - 1024, readAll(grabber)[0]);

        grabber.setTimestamp(0);
        // Speed 2 shrinks 44100 samples to about 22050 (within 512), and volume 0 zeroes every
        // sample; configureFilters is called so that the new settings take effect.
        grabber.setAudioSpeed(2f);
        grabber.setVolume(0f);
        grabber.configureFilters();
        int[] read = readAll(grabber);
        assertEquals(22050, read[0], 512);
        assertEquals(0, read[1]);
    }

    @Test
    public void mixesThePartnersSound() {
        AudioGrabber music = new AudioGrabber(TestMedia.clip());
        music.start();
        // The grabber's own sound is silenced, so a peak above 8000 can only come from the mixed
        // music grabber.
        grabber.setVolume(0f);
        grabber.configureFilters();
        grabber.mixWith(music);
        assertTrue(readAll(grabber)[1] > 8000);
        music.release();
    }

    @Test
    public void pictureWithoutSoundHasMinusOneFrames() throws Exception {
        File picture = folder.newFile("still.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AudioGrabber silent = new AudioGrabber(picture.getPath());
        silent.start();
        // A still picture opens with a positive handle but no sound: length −1, no frame, flag −1.
        assertTrue(silent.getHandle() > 0);
        assertEquals(-1, silent.getLengthInSamples());
        assertNull(silent.readSampleFromFifo(1024));
        assertEquals(-1, silent.getReadSampleFifoFlag());
        silent.release();
    }
}
