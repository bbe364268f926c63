/*
 * Tests the screen that keeps only a video's sound. A high-quality export hands ShareVideoActivity
 * coding type 3 and writes clip.AAC at 320000 bps and 22050 Hz, listed in the MediaStore as
 * audio/mp3. A video with only pictures leaves the output folder empty and closes the export
 * screen. Started with no video, the screen finishes at once. The first two tests reach the screen
 * from home through PhoneMedia.fromHome.
 */
package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.pribelio.glitch.LocalServers;
import com.pribelio.glitch.R;

import java.io.File;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConvertVideoToMP3ActivityTest {

    @Test
    public void theSoundAloneIsSavedUnderTheVideosNameAndAddedToTheMediaStore() throws Exception {
        PhoneMedia.register();
        PhoneMedia.video("DCIM/clip.mp4");
        ConvertVideoToMP3Activity convert = PhoneMedia.fromHome(R.id.ln_show_cut, ConvertVideoToMP3Activity.class);
        // btn_high picks the quality whose bitrate is read back below as 320000.
        convert.findViewById(R.id.btn_high).performClick();
        convert.findViewById(R.id.btn_export).performClick();
        Intent intent = shadowOf(convert).getNextStartedActivity();
        // 0 is the default, so a missing extra fails here rather than matching by chance.
        assertEquals(3, intent.getIntExtra(ShareVideoActivity.CODING_TYPE_KEY, 0));
        PhoneMedia.saved(intent);

        String path = ShareVideoActivity.videoProject.getSaveVideoPath();
        assertEquals("clip.AAC", new File(path).getName());
        assertEquals(320000, ShareVideoActivity.videoProject.getAudioBitrate());
        AudioGrabber audio = new AudioGrabber(path);
        audio.start();
        // The grabber's reported length must be 2_000_000 within 150_000, in its own time unit.
        assertEquals(2_000_000, audio.getLengthInTime(), 150_000);
        assertEquals(22050, audio.getSampleRate());
        audio.release();
        // Looks the saved path up in the video table by its DATA column. The row must exist, and
        // its MIME type must be audio/mp3 even though the file ends in .AAC.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.MIME_TYPE}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("audio/mp3", row.getString(0));
        }
    }

    @Test
    public void aVideoWithNoSoundSavesNothingAndTheExportScreenCloses() throws Exception {
        PhoneMedia.register();
        File silent = new File(Environment.getExternalStorageDirectory(), "DCIM/silent.mp4");
        silent.getParentFile().mkdirs();
        // Writes a 10 fps video of 20 all-green frames. Only images are recorded, so the file has
        // no sound for the conversion to take.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(silent.getPath(), TestMedia.WIDTH, TestMedia.HEIGHT);
        recorder.setFrameRate(10);
        recorder.start();
        for (int i = 0; i < 20; i++) {
            recorder.recordImage(TestMedia.rgb565(TestMedia.WIDTH, TestMedia.HEIGHT, Color.GREEN), i);
        }
        recorder.stop();
        ConvertVideoToMP3Activity convert = PhoneMedia.fromHome(R.id.ln_show_cut, ConvertVideoToMP3Activity.class);
        convert.findViewById(R.id.btn_export).performClick();
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, shadowOf(convert).getNextStartedActivity()).setup().get();

        // The export works away from the main thread; await idles the main looper until the screen
        // finishes, or gives false after about 30 s.
        assertTrue(LocalServers.await(share::isFinishing));
        assertFalse(share.findViewById(R.id.share_content_layout).isShown());
        // The output folder must exist and be empty: list() gives null for a missing folder, and
        // null does not equal the empty array.
        assertArrayEquals(new String[0], new File(ShareVideoActivity.videoProject.getSaveVideoPath()).getParentFile().list());
    }

    @Test
    public void withNoVideoChosenTheScreenCloses() {
        // Only create() runs: with no video extra, the activity is already finishing by the end of
        // onCreate.
        assertTrue(Robolectric.buildActivity(ConvertVideoToMP3Activity.class).create().get().isFinishing());
    }
}
