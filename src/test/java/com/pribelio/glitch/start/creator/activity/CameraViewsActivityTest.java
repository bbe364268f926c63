/*
 * Drives the home screen's camera entry under Robolectric and checks both answers to its
 * permission request. With a grant, the next started activity is the camera screen; its record
 * button switches between Stop and Record, and the stop leaves one .mp4 in the Star Video folder,
 * reported to the media scanner. With a refusal, no screen is started by name and a "Not
 * Permission!" toast shows. askFromHome grants the storage permissions before the click, so only
 * the camera and microphone answer depends on its argument.
 */
package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.pribelio.glitch.R;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The home screen's camera entry and the camera screen's recording. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewsActivityTest {

    /** The home screen's camera entry, answered with the given grant for camera and microphone. */
    private static MainActivity askFromHome(boolean allow) {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted up front so that the allow argument decides only the camera and
        // microphone answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ln_show_camera).performClick();
        // Called after the click, so the answer goes to the request that the click made.
        MainActivityTest.allow(home, allow);
        return home;
    }

    @Test
    public void allowedFromHomeItRecordsIntoTheOutputFolder() {
        Intent camera = shadowOf(askFromHome(true)).getNextStartedActivity();
        assertEquals(CameraViewsActivity.class.getName(), camera.getComponent().getClassName());
        CameraViewsActivity activity = Robolectric.buildActivity(CameraViewsActivity.class, camera).setup().get();
        TextView record = activity.findViewById(R.id.btn_record);

        // The first click starts recording and turns the label to Stop; the second stops it,
        // writes the file and turns the label back to Record.
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        record.performClick();

        // The media scanner shadow keeps each path handed to the scanner, so exactly one entry
        // means the stop saved one file.
        Set<String> saved = ShadowMediaScannerConnection.getSavedPaths();
        assertEquals(1, saved.size());
        File video = new File(saved.iterator().next());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Star Video"), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        assertEquals("Record", record.getText().toString());
    }

    @Test
    public void refusedItOpensNothing() {
        MainActivity home = askFromHome(false);
        // Drains every started intent. Intents without a component are allowed, but any intent
        // naming a screen fails the test.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        assertEquals("Not Permission!", ShadowToast.getTextOfLatestToast());
    }
}
