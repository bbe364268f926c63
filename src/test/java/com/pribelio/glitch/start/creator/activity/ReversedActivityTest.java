/*
 * Runs the reverse screen from home on the 2 s clip and measures the exported file's video and
 * sound lengths. Reversed alone keeps both near the clip's kept length. Playing both ways doubles
 * the video length and, depending on the taps, exports no sound or the music picked through the
 * online sound screen.
 */
package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obmedex.proads.onlinemusic.OnlineSoundActivity;
import com.pribelio.glitch.R;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReversedActivityTest {

    /**
     * Every test needs the provider and a clip under DCIM, so that the gallery reached from home
     * has a video to pick.
     */
    @Before
    public void choose() throws Exception {
        PhoneMedia.register();
        PhoneMedia.video("DCIM/clip.mp4");
    }

    @Test
    public void theReversedVideoKeepsItsLengthAndSound() throws Exception {
        long[] lengths = PhoneMedia.exportedLengths(PhoneMedia.fromHome(R.id.ln_show_reverse, ReversedActivity.class));
        // the clip's 19 kept frames, and their sound reversed
        assertEquals(1_900_000, lengths[0], 150_000);
        // A margin of 150 000 µs either side, so any length from 1.75 s to 2.05 s passes for both
        // video and sound.
        assertEquals(1_900_000, lengths[1], 150_000);
    }

    @Test
    public void bothWaysRoundTakeTwiceTheLengthWithNoSoundOrTheMusicPicked() throws Exception {
        ReversedActivity reversed = PhoneMedia.fromHome(R.id.ln_show_reverse, ReversedActivity.class);
        // These taps choose the original-then-reversed order and then tap the original audio row;
        // the export afterwards shows a sound length of exactly 0.
        reversed.findViewById(R.id.btn_original_reversed).performClick();
        reversed.findViewById(R.id.original_audio_ll).performClick();
        long[] lengths = PhoneMedia.exportedLengths(reversed);
        // Twice 1 900 000 µs is 3 800 000 µs, with the margin doubled to 0.3 s as well.
        assertEquals(3_800_000, lengths[0], 300_000);
        assertEquals(0, lengths[1]);

        // the screen again, on the video picked before
        reversed = PhoneMedia.open(ReversedActivity.class);
        reversed.findViewById(R.id.btn_reversed_original).performClick();
        reversed.findViewById(R.id.btn_add_music).performClick();
        Intent picker = shadowOf(reversed).getNextStartedActivityForResult().intent;
        assertEquals(OnlineSoundActivity.class.getName(), picker.getComponent().getClassName());
        MusicRes music = new MusicRes();
        music.setMusicName("song");
        music.setMusicNativePath(PhoneMedia.video("Music/song.mp4").getPath());
        music.setStartTime(0);
        music.setEndTime(2000);
        // The choice is put in the sound screen's static field before the OK result arrives,
        // because the delivered intent is empty and carries nothing itself.
        OnlineSoundActivity.musicRes = music;
        shadowOf(reversed).receiveResult(picker, Activity.RESULT_OK, new Intent());
        lengths = PhoneMedia.exportedLengths(reversed);
        assertEquals(3_800_000, lengths[0], 300_000);
        // The song file is the same 2 s clip, so only a lower bound of 1.5 s is checked, not an
        // exact length.
        assertTrue(lengths[1] > 1_500_000);
    }
}
