/*
 * Drives My Studio on one saved clip. The test clip is copied into the app's output folder and the
 * screen is built. It waits for the list to fill, then checks that the first row's play button
 * starts a view intent for any video type. Deleting that row, once the dialog is confirmed, must
 * remove the file and show the empty-list text.
 */
package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.glitch.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

    @Test
    public void listsTheSavedVideosToPlayAndDelete() throws Exception {
        // Registered before the clip is written and the screen is built, so the media provider
        // already exists when the screen starts.
        PhoneMedia.register();
        File work = PhoneMedia.video("Star Video/video_2026_01_02_03_04_05.mp4");
        MyStudioActivity activity = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows can appear after setup returns, so await polls until the first one exists; reading
        // the list at once could see it empty.
        assertTrue(await(() -> list.getChildCount() > 0));

        list.getChildAt(0).findViewById(R.id.btn_studio_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());

        list.getChildAt(0).findViewById(R.id.btn_studio_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the dialog's positive button deletes, and the file's removal is awaited because it
        // can finish after the click returns.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> !work.exists()));
        // With its only video gone, the screen must show the no-file text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.studio_no_file_text).getVisibility());
    }
}
