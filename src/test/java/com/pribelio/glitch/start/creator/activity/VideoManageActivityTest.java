/*
 * Tests the gallery screen, whose mode comes from the gallery_type_key extra: 20 for picking, 19
 * for the studio lists. setUp copies a clip and a picture into external storage before every test.
 * Each test picks through the lists, then checks what the screen hands on: preferences and an
 * editor intent, or a result to a calling editor. Other tests cover folder filtering, playing a
 * saved file, reopening a draft, and replacing picks after trim and crop results. The picks live
 * in GallerySeletedAdapter's static list, which the assertions read directly.
 */
package com.pribelio.glitch.start.creator.activity;

import static com.pribelio.glitch.LocalServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.adapters.GallerySeletedAdapter;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.VideoPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gallery (create a video) and My Studio, on files in the emulated storage; the one-video jobs' tests come from home through it. */
@RunWith(RobolectricTestRunner.class)
public class VideoManageActivityTest {
    /**
     * Created fresh in setUp for each test: the clip goes in DCIM/Camera and the picture in
     * Pictures, so they fall into different folders.
     */
    private File video;
    private File picture;

    @Before
    public void setUp() throws Exception {
        PhoneMedia.register();
        video = PhoneMedia.video("DCIM/Camera/clip.mp4");
        picture = PhoneMedia.picture("Pictures/green.png");
    }

    /**
     * Builds the screen with only the type extra; no calling activity is set unless a test sets
     * one itself.
     */
    private static VideoManageActivity open(int type) {
        Intent intent = new Intent().putExtra("gallery_type_key", type);
        return Robolectric.buildActivity(VideoManageActivity.class, intent).setup().get();
    }

    @Test
    public void picksAVideoAndAPhotoAndOpensTheEditor() throws Exception {
        VideoManageActivity activity = open(20);
        RecyclerView videos = activity.findViewById(R.id.recycler_view);
        assertTrue(await(() -> videos.getChildCount() > 0));
        // Tapping a row's media layout selects that video; the photo is then picked from the grid
        // on the second tab.
        videos.getChildAt(0).findViewById(R.id.studio_media_layout).performClick();

        activity.findViewById(R.id.tab_second).performClick();
        GridView photos = activity.findViewById(R.id.grid);
        assertTrue(await(() -> photos.getChildCount() > 0));
        // performItemClick at position 0 goes through the grid's item click listener the way a tap
        // would.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        // One video plus one photo make two entries in the static selection list.
        assertEquals(2, GallerySeletedAdapter.videoManageSelect.size());

        activity.findViewById(R.id.btn_next).performClick();
        // The size dialog can appear after the click returns, so the test waits for it to show
        // before tapping its confirm button.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(IdController.getIntid("btn_video_size_confirm")).performClick();

        SharedPreferences prefs = activity.getSharedPreferences("Tag", 0);
        // The picks are handed on through the "Tag" preferences: a count, then one entry per index
        // in pick order, with the video at key0 and the photo at key1.
        assertEquals(2, prefs.getInt("gallery_video_info_number_key", 0));
        assertTrue(prefs.getString("gallery_select_video_info_key0", "").contains(video.getName()));
        assertTrue(prefs.getString("gallery_select_video_info_key1", "").contains(picture.getName()));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), editor.getComponent().getClassName());
        // The editor intent's video_time extra is asserted to be 5, and picking ends the gallery
        // screen.
        assertEquals(5, editor.getIntExtra("video_time", 0));
        assertTrue(activity.isFinishing());

        // opened by the editor's "+", the picks go back to the editor
        VideoManageActivity add = open(20);
        // With a calling activity set, the screen must finish with RESULT_OK instead of starting
        // the editor itself.
        shadowOf(add).setCallingActivity(new ComponentName(add, EditVideoActivity.class));
        RecyclerView more = add.findViewById(R.id.recycler_view);
        assertTrue(await(() -> more.getChildCount() > 0));
        more.getChildAt(0).findViewById(R.id.studio_media_layout).performClick();
        add.findViewById(R.id.btn_next).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(IdController.getIntid("btn_video_size_confirm")).performClick();
        // The same preferences now hold a count of 1, so this run replaces the earlier two picks
        // rather than adding to them.
        assertEquals(1, prefs.getInt("gallery_video_info_number_key", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(add.isFinishing());
    }

    @Test
    public void aPickedFolderListsItsOwnPhotosAlone() throws Exception {
        // Cam and Camera are sibling folders whose names share a prefix. Choosing Cam must show
        // only red.png, not Camera's blue.png or video.
        PhoneMedia.picture("DCIM/Cam/red.png");
        PhoneMedia.picture("DCIM/Camera/blue.png");
        VideoManageActivity activity = open(20);
        activity.findViewById(R.id.tab_second).performClick();
        activity.findViewById(R.id.tv_folder).performClick();
        RecyclerView folders = activity.findViewById(R.id.rv_folder);
        assertTrue(await(() -> folders.getChildCount() > 0));
        // green, red and blue: Camera's video is no photo
        assertEquals("3", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_size_folder)).getText().toString());
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            // Rows are matched by their shown name, since the test does not fix their order.
            if ("Cam".equals(((TextView) row.findViewById(R.id.tv_name_folder)).getText().toString())) {
                row.performClick();
            }
        }
        // Choosing a folder is expected to hide the folder list.
        assertTrue(await(() -> folders.getVisibility() == View.GONE));
        GridView photos = activity.findViewById(R.id.grid);
        assertTrue(await(() -> photos.getChildCount() > 0));
        // Exactly one photo means only red.png; a prefix match on Cam would also take blue.png and
        // give 2.
        assertEquals(1, photos.getAdapter().getCount());
    }

    @Test
    public void myStudioPlaysASavedVideoAndReopensADraft() throws Exception {
        // A saved output in the Star Video folder and a stored draft are both in place before the
        // screen opens.
        File work = PhoneMedia.video("Star Video/video_2026_01_02_03_04_05.mp4");
        VideoProject project = new VideoProject();
        MediaPlayerController source = new MediaPlayerController();
        source.setPath(video.getPath());
        // The draft's project holds one part of the setUp clip, from 0 to 10.
        project.addVideoPart(new VideoPart(source, 0, 10));
        ProjectDraft draft = ProjectDraft.CreateNewDraft();
        ProjectDraftHolder.SetProjectDraft(draft);
        CountDownLatch saved = new CountDownLatch(1);
        // The latch waits up to 10 s for the draft save to call back, so the draft is stored
        // before the screen reads its lists.
        ProjectDraftHolder.SaveMementosToDraft(project, saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        // The current draft is cleared so the test can check that reopening from the list sets it
        // again.
        ProjectDraftHolder.SetProjectDraft(null);

        // In mode 19, rows on the first tab open the player on the saved file, and rows on the
        // second tab reopen drafts in the editor.
        VideoManageActivity activity = open(19);
        RecyclerView works = activity.findViewById(R.id.draft_recycview);
        assertTrue(await(() -> works.getChildCount() > 0));
        works.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(work.getPath(), player.getStringExtra("CONSTANTS_URI"));

        activity.findViewById(R.id.tab_second).performClick();
        // Both tabs use the same recycler id, so the list is taken from fragment 1's view to reach
        // the drafts instead of the first tab's rows.
        RecyclerView draftList = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.draft_recycview);
        assertTrue(await(() -> draftList.getChildCount() > 0));
        draftList.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), editor.getComponent().getClassName());
        // project_type_key must be 4, and the holder's current draft must again be the saved one,
        // matched by name.
        assertEquals(4, editor.getIntExtra("project_type_key", 0));
        assertEquals(draft.getDraftName(), ProjectDraftHolder.GetProjectDraft().getDraftName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTrimOrACropReplacesThePickedItem() throws Exception {
        VideoManageActivity activity = open(20);
        RecyclerView videos = activity.findViewById(R.id.recycler_view);
        assertTrue(await(() -> videos.getChildCount() > 0));
        videos.getChildAt(0).findViewById(R.id.studio_media_layout).performClick();
        activity.findViewById(R.id.tab_second).performClick();
        GridView photos = activity.findViewById(R.id.grid);
        assertTrue(await(() -> photos.getChildCount() > 0));
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        // Waiting for the photo tile's cut button confirms the grid has redrawn after the pick.
        assertTrue(await(() -> photos.getChildAt(0).findViewById(R.id.img_video_cut).getVisibility() == View.VISIBLE));

        // The first video tile's cut button starts the trim screen for a result, with the item as
        // JSON under cutting_video_key.
        videos.getChildAt(0).findViewById(R.id.img_video_cut).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivityForResult().intent;
        VideoItemInfo cut = new Gson().fromJson(trim.getStringExtra("cutting_video_key"), VideoItemInfo.class);
        cut.setStartFrameIndex(3);
        cut.setEndFrameIndex(12);
        // The result returns the same key with frames 3 to 12, and selection 0 must then serialize
        // with startFrameIndex 3.
        shadowOf(activity).receiveResult(trim, Activity.RESULT_OK, new Intent(trim).putExtra("cutting_video_key", new Gson().toJson(cut)));
        assertTrue(new Gson().toJson(GallerySeletedAdapter.videoManageSelect.get(0)).contains("\"startFrameIndex\":3"));

        photos.getChildAt(0).findViewById(R.id.img_video_cut).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo is the second pick, so the crop request carries selectPos 1.
        assertEquals(1, crop.getIntExtra("selectPos", 0));
        File cropped = PhoneMedia.picture("Android/data/crop_1.png");
        // the strip redraws the cropped picture's tile (the head spacer is row 0)
        final int[] changed = {-1};
        ((RecyclerView) activity.findViewById(R.id.rv_selected)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed[0] = positionStart;
            }
        });
        // The crop result carries the cropped file as a file URI and the same selectPos, and pick
        // 1 must then point at that file.
        shadowOf(activity).receiveResult(crop, 4097, new Intent()
                .putExtra("cutting_photo_key", Uri.fromFile(cropped).toString()).putExtra("selectPos", 1));
        assertEquals(cropped.getPath(), GallerySeletedAdapter.videoManageSelect.get(1).getPath());
        // Pick index 1 plus the one spacer row gives strip row 2.
        assertEquals(2, changed[0]);
    }
}
