/*
 * Picks the clip from home into the speed screen and sets the seek bar to 30 as a drag would. It
 * then checks that the export halves both the video and the sound length.
 */
package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.pribelio.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {

    @Test
    public void twiceTheSpeedExportsHalfTheLength() throws Exception {
        PhoneMedia.register();
        PhoneMedia.video("DCIM/clip.mp4");
        SpeedActivity speed = PhoneMedia.fromHome(R.id.ln_show_speed, SpeedActivity.class);
        SeekBar bar = speed.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop tracking are called around setProgress to mimic a drag, so the screen's
        // end-of-drag handling also runs.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30);
        listener.onStopTrackingTouch(bar);

        long[] lengths = PhoneMedia.exportedLengths(speed);
        // the clip's 19 kept frames (1.9 s) at 2x
        assertEquals(950_000, lengths[0], 100_000);
        assertEquals(950_000, lengths[1], 100_000);
    }
}
