/*
 * Drives the export screen on a real export started from the editor. One export runs to the end,
 * and its progress, folder, message, length and share intent are checked. A second is cancelled
 * from the back-key dialog and must finish the screen without leaving a file. A third is stopped
 * by destroying the screen mid-run and must also leave no file. Each test builds a fresh export
 * through the shared helper, and the output path is read from the screen's static project.
 */
package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelio.glitch.R;

import java.io.File;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.VideoGrabber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoActivityTest {

    /** The editor's export of the clip picked for a new video, at the first free size: the export screen's intent. */
    private static Intent exportFromTheEditor() throws Exception {
        // Storage is granted up front so neither home nor the editor stops at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneMedia.register();
        // home registers the interstitial's listener that goes on with the export
        Robolectric.buildActivity(MainActivity.class).setup();
        // The pick is stored before the editor is built, so the editor opens on the DCIM clip.
        EditVideoActivityTest.pick(EditVideoActivityTest.video(PhoneMedia.video("DCIM/clip.mp4").getPath()));
        EditVideoActivity editor = PhoneMedia.open(EditVideoActivity.class);
        editor.findViewById(R.id.btn_export).performClick();
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.quality_list);
        sizes.getAdapter().getView(2, null, sizes).performClick();
        // Idling 200 ms after the size tap lets delayed main-thread work run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void theExportShowsItsProgressIsSavedAndShared() throws Exception {
        ShareVideoActivity share = PhoneMedia.saved(exportFromTheEditor());
        // The progress shows two decimals, so a finished export reads exactly 100.00%.
        assertEquals("100.00%", ((TextView) share.findViewById(R.id.save_progress_text)).getText().toString());
        File saved = new File(ShareVideoActivity.videoProject.getSaveVideoPath());
        assertEquals("Star Video", saved.getParentFile().getName());
        assertTrue(((TextView) share.findViewById(R.id.txt_save_done)).getText().toString().endsWith(saved.getPath()));
        VideoGrabber video = new VideoGrabber(saved.getPath());
        video.start();
        // The 2 s clip's export is expected near 1.9 s, within 0.15 s either way.
        assertEquals(1_900_000, video.getLengthInTime(), 150_000);
        video.release();

        // The generic share target is found by its tag, and the intent it starts must be a send
        // carrying the saved file as a content URI whose last segment is the file's name.
        share.findViewById(R.id.share_content_layout).findViewWithTag("MORE").performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(saved.getName(), stream.getLastPathSegment());
    }

    @Test
    public void backDuringTheExportAsksAndCancelStopsItAndLeaves() throws Exception {
        ShareVideoActivity share = Robolectric.buildActivity(ShareVideoActivity.class, exportFromTheEditor()).setup().get();
        // The 200 ms lets the export that starts after the screen shows get under way before back
        // is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // onKeyDown is called directly, so the back key goes through the screen's own handler,
        // which must show the confirm dialog.
        share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.dialog_custom_cancel).performClick();
        // Gives the cancel up to 4 s to stop the export, delete the partial file and finish the
        // screen.
        EditVideoActivityTest.idle(4000);
        assertTrue(share.isFinishing());
        assertFalse(share.findViewById(R.id.share_content_layout).isShown());
        assertFalse(new File(ShareVideoActivity.videoProject.getSaveVideoPath()).exists());
        // a normal export goes back to the editor
        assertEquals(EditVideoActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheScreenDuringTheExportStopsItAndKeepsNoFile() throws Exception {
        ActivityController<ShareVideoActivity> screen = Robolectric.buildActivity(ShareVideoActivity.class, exportFromTheEditor()).setup();
        File saved = new File(ShareVideoActivity.videoProject.getSaveVideoPath());
        TextView progress = screen.get().findViewById(R.id.save_progress_text);
        // Waits until the file exists and the progress starts with a digit from 1 to 9. For
        // example, 0.52% fails and 3.10% passes, so the screen is destroyed mid-export, not before
        // it began.
        assertTrue(await(() -> saved.exists() && progress.getText().toString().matches("[1-9].*")));
        // The controller runs the full teardown, so it is the screen's destruction, not the back
        // key, that must stop the export and delete the file.
        screen.pause().stop().destroy();
        assertTrue(await(() -> !saved.exists()));
    }
}
