package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import com.pribelio.glitch.R;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class CameraViewsActivityTest {

    @Test
    public void recordsAVideoIntoTheOutputFolder() {
        CameraViewsActivity activity = Robolectric.buildActivity(CameraViewsActivity.class).setup().get();
        TextView record = activity.findViewById(R.id.btn_record);

        record.performClick();
        assertEquals("Stop", record.getText().toString());
        record.performClick();

        Set<String> saved = ShadowMediaScannerConnection.getSavedPaths();
        assertEquals(1, saved.size());
        File video = new File(saved.iterator().next());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Star Video"), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        assertEquals("Record", record.getText().toString());
    }
}
