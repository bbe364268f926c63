/*
 * Exercises the single-picture preview opened with the same extras a picker passes. Selecting the
 * shown picture finishes with OK and returns its path and the caller's position. Deleting asks in
 * a dialog first, then removes the file and finishes with a cancelled result.
 */
package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pribelio.glitch.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenImageActivityTest {

    /**
     * Builds the screen with the extras it reads: a media content URI, the file's path and name,
     * and position 3, which the select test expects back under a different key.
     */
    private static OpenImageActivity open(File picture) {
        Intent intent = new Intent()
                .putExtra("Uri_image", "content://media/external/images/media/1")
                .putExtra("path_file", picture.getPath())
                .putExtra("Name_image", picture.getName())
                .putExtra("position", 3);
        return Robolectric.buildActivity(OpenImageActivity.class, intent).setup().get();
    }

    @Test
    public void selectReturnsThePathAndPosition() throws Exception {
        PhoneMedia.register();
        OpenImageActivity activity = open(PhoneMedia.picture("Pictures/green.png"));

        // The tap on the picture is asserted to reveal the bottom bar that holds the select text
        // tapped next.
        activity.findViewById(R.id.img_selected_iamge).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_selected_bottom).getVisibility());
        activity.findViewById(R.id.tv_selected_image).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getStringExtra("path_file").endsWith("Pictures/green.png"));
        // The default of -1 makes a missing extra fail instead of matching 3.
        assertEquals(3, result.getIntExtra("position_result", -1));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheFile() throws Exception {
        PhoneMedia.register();
        File picture = PhoneMedia.picture("Pictures/green.png");
        OpenImageActivity activity = open(picture);

        activity.findViewById(R.id.ln_delete).performClick();
        // The delete row alone must leave the file in place; only the dialog's OK button removes
        // it.
        assertTrue(picture.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_delete).performClick();

        assertFalse(picture.exists());
        assertTrue(activity.isFinishing());
        // The result is cancelled rather than OK, so a caller can tell a deletion from a
        // selection.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
