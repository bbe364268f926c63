package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.pribelio.glitch.R;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoGrabber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedActivityTest {

    @Test
    public void twiceTheSpeedExportsHalfTheLength() throws Exception {
        PhoneMedia.register();
        PhoneMedia.chosen(PhoneMedia.video("DCIM/clip.mp4"));
        SpeedActivity speed = PhoneMedia.open(SpeedActivity.class);
        SeekBar bar = speed.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(30);
        listener.onStopTrackingTouch(bar);

        // row 2: the first size with no subscription
        String path = PhoneMedia.export(speed, 2).videoProject.getSaveVideoPath();
        VideoGrabber video = new VideoGrabber(path);
        video.start();
        AudioGrabber audio = new AudioGrabber(path);
        audio.start();
        // the clip's 19 kept frames (1.9 s) at 2x
        assertEquals(950_000, video.getLengthInTime(), 100_000);
        assertEquals(950_000, audio.getLengthInTime(), 100_000);
        video.release();
        audio.release();
    }
}
