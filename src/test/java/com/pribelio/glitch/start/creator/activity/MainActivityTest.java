/*
 * Robolectric tests that drive MainActivity through its clicks and check which screen each entry
 * starts, using the intent's component class and its "gallery_type_key" extra. The helpers answer
 * the activity's permission request by hand and read started intents from the shadow activity's
 * queue. One test resets a static callback on IntersAdCtr so it can show that granting storage
 * sets it. The other test saves a draft before building the activity, then opens it, deletes it
 * through the item menu, and rescans to confirm it is gone.
 */
package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.ads.IntersAdCtr;
import com.pribelio.glitch.start.creator.iap.SubsActivity;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.part.VideoPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: storage first, then each entry opens its screen; the camera asks for more; the drafts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The user's answer to the last permission request. */
    static void allow(Activity home, boolean allowed) {
        // Needs a prior permission request, since the request's codes and permissions are passed
        // back to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Entries start at 0, which is PERMISSION_GRANTED, so the granted path leaves the array as
        // it is.
        int[] results = new int[request.requestedPermissions.length];
        if (allowed) {
            // Granting also in the shadow application makes later permission checks pass, not just
            // this callback.
            shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The result is handed to the activity directly, because the test triggers no system
        // dialog to answer it.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The next screen started, past the permission requests. */
    private static Intent nextScreen(Activity home) {
        Intent intent;
        // Intents without a component, such as the permission request, are skipped; an empty queue
        // ends the loop with null.
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static String opened(Activity home, int id) {
        // Clearing first keeps an intent started earlier from being taken as this click's result.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(id).performClick();
        Intent intent = nextScreen(home);
        // A missing extra reads as 0, so screens that take no gallery type give, for example,
        // "SettingActivity 0".
        return intent == null ? null : intent.getComponent().getClassName() + " " + intent.getIntExtra("gallery_type_key", 0);
    }

    @Test
    public void theEntriesWorkOnceStorageIsAllowed() {
        // Cleared so that the non-null check after granting shows the activity set the callback
        // itself.
        IntersAdCtr.mCallBacksInterstitialAds = null;
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Before storage is granted, the create button starts no screen.
        assertNull(opened(home, R.id.btn_create_video));
        allow(home, true);
        // the export waiting behind an interstitial hears from it
        assertNotNull(IntersAdCtr.mCallBacksInterstitialAds);
        assertEquals(VideoManageActivity.class.getName() + " 20", opened(home, R.id.btn_create_video));
        assertEquals(VideoManageActivity.class.getName() + " 19", opened(home, R.id.btn_my_studio));
        assertEquals(VideoManageActivity.class.getName() + " 5", opened(home, R.id.ln_show_cut));
        assertEquals(SettingActivity.class.getName() + " 0", opened(home, R.id.layout_setting));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_sub).getVisibility());
        assertEquals(SubsActivity.class.getName() + " 0", opened(home, R.id.img_sub));
        // Back on the home screen finishes the activity rather than leaving it open.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSavedDraftIsListedAndCanBeDeletedFromItsMenu() throws Exception {
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(TestMedia.clip());
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(source, 0, 10));
        // The draft is saved before the activity is built, so it is already there when the home
        // screen loads its list.
        ProjectDraft.CreateNewDraft().pushMemento(project.createMemento());
        source.release();

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        allow(home, true);
        RecyclerView list = home.findViewById(R.id.rv_list_draf);
        // The list fills later than setup, so the test waits for a first child before reading it.
        assertTrue(await(() -> list.getChildCount() > 0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_title_draft).getVisibility());
        assertEquals("00:01", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time_draft)).getText().toString());
        list.getChildAt(0).performClick();
        Intent edit = nextScreen(home);
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        // Opening a draft starts the editor with project type 4.
        assertEquals(4, edit.getIntExtra("project_type_key", 0));

        list.getChildAt(0).findViewById(R.id.iv_menu_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ln_delete_video).performClick();
        // Running the main looper applies the queued list and title updates that follow the
        // delete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.tv_title_draft).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
        // The rescan reads stored drafts again, so the count reflects what is actually saved
        // rather than what the adapter shows.
        ProjectDraftManager.getInstance().searchNativeDrafts();
        assertEquals(0, ProjectDraftManager.getInstance().getCount());
    }
}
