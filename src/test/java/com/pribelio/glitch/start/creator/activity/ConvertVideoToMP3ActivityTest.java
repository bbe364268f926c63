package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pribelio.glitch.R;

import java.io.File;

import mobi.alriro.ffplayerlib.core.AudioGrabber;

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
        convert.findViewById(R.id.btn_high).performClick();
        convert.findViewById(R.id.btn_export).performClick();
        Intent intent = shadowOf(convert).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra(ShareVideoActivity.CODING_TYPE_KEY, 0));
        PhoneMedia.saved(intent);

        String path = ShareVideoActivity.videoProject.getSaveVideoPath();
        assertEquals("clip.AAC", new File(path).getName());
        assertEquals(320000, ShareVideoActivity.videoProject.getAudioBitrate());
        AudioGrabber audio = new AudioGrabber(path);
        audio.start();
        assertEquals(2_000_000, audio.getLengthInTime(), 150_000);
        assertEquals(22050, audio.getSampleRate());
        audio.release();
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.MIME_TYPE}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("audio/mp3", row.getString(0));
        }
    }

    @Test
    public void withNoVideoChosenTheScreenCloses() {
        assertTrue(Robolectric.buildActivity(ConvertVideoToMP3Activity.class).create().get().isFinishing());
    }
}
