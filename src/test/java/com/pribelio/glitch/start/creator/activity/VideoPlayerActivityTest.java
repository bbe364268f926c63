/*
 * Starts the video player activity through Robolectric with an intent naming a clip. It checks
 * that the title shows the clip's name, and that the VideoView inside the video_view container was
 * given that path and started. It then clicks the select image and checks that the activity
 * finishes with RESULT_OK and returns the position extra it was started with.
 */
package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.pribelio.glitch.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsTheVideoAndSelectReturnsIt() throws Exception {
        File clip = PhoneMedia.video("DCIM/clip.mp4");
        // The three extras are what the activity reads: the clip's path, the name to display, and
        // a position that must come back unchanged in the result.
        Intent intent = new Intent()
                .putExtra("CONSTANTS_URI", clip.getPath())
                .putExtra("CONSTANTS_NAME_VIDEO", "clip.mp4")
                .putExtra("position", 7);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();

        assertEquals("clip.mp4", ((TextView) activity.findViewById(R.id.tv_name_open_video_act)).getText().toString());
        // The video_view id belongs to a container, and the VideoView itself is its first child.
        VideoView surface = (VideoView) ((ViewGroup) activity.findViewById(R.id.video_view)).getChildAt(0);
        ShadowVideoView video = shadowOf(surface);
        assertEquals(clip.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.img_selected_video).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With 0 as the getIntExtra default, a lost extra fails this check instead of passing.
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
    }
}
