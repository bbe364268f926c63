/*
 * Drives the video editor end to end under Robolectric. pick stores the chosen media in
 * preferences the way the picker does. open starts the editor and idles until its VideoPlayView
 * holds a project. The tests then tap, drag and click on the time line, panels and dialogs, and
 * check the VideoProject, the draft in ProjectDraftHolder and the started intents. idle advances
 * the main looper along with real time, because loading, reversing and draft saving finish
 * asynchronously. In the duration checks a clip counts 1800 ms, and a photo 4000 ms with
 * video_time 4 or 5000 ms without it.
 */
package com.pribelio.glitch.start.creator.activity;

import static mobi.alriro.ffplayerlib.core.TestMedia.clip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import android.widget.EditText;
import android.widget.ListView;
import com.pribelio.glitch.start.creator.iap.SubsActivity;
import static org.junit.Assert.assertSame;
import android.widget.SeekBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pribelio.glitch.start.creator.resources.BgColorImageRes;
import com.pribelio.glitch.start.creator.resources.EffectItemMananger;
import com.pribelio.glitch.start.creator.resources.TouchAnimRes;
import com.pribelio.glitch.start.creator.tracks.EffectMultipleTracksViews;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.HeartAnimPart;
import nobo.svideop.lib.resource.WBRes;
import com.pribelio.glitch.start.creator.resources.FilterItemMananger;
import com.pribelio.glitch.start.creator.widgets.AnimTextStyleView;
import com.pribelio.glitch.start.creator.widgets.FilterBar;
import com.pribelio.glitch.start.creator.widgets.FilterAdjustBarView;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.view.VideoPlayView;
import android.widget.TextView;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import com.pribelio.glitch.start.creator.widgets.VideoEditBottomView;
import static org.junit.Assert.assertFalse;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import com.pribelio.glitch.start.creator.widgets.DraftBadDialog;
import com.pribelio.glitch.start.creator.widgets.ExitDialog;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import com.pribelio.glitch.start.creator.resources.DiyStickerAssetsManager;
import com.pribelio.glitch.start.creator.type.StickerTypeEnum;
import com.pribelio.glitch.start.creator.utils.StickerSwap;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import java.time.Duration;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;

import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

import android.os.Environment;
import com.obmedex.proads.giphy.GiphyActivity;
import java.nio.file.Files;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {
    /**
     * The test application, used for preferences and for dp and sp conversions.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call writes the picture at Pictures/photo.png and returns its path.
     */
    private static String photo() throws Exception {
        return PhoneMedia.picture("Pictures/photo.png").getPath();
    }

    /** What the picker stores for the editor: the count and each item as JSON. */
    static void pick(MediaItemInfo... items) {
        Context app = RuntimeEnvironment.getApplication();
        // The count tells the editor how many numbered keys to read:
        // gallery_select_video_info_key0, key1, and so on. A later call overwrites the count and
        // the keys from 0 up.
        PreferencesUtil.putInt(app, "Tag", "gallery_video_info_number_key", items.length);
        for (int i = 0; i < items.length; i++) {
            PreferencesUtil.putString(app, "Tag", "gallery_select_video_info_key" + i, new Gson().toJson(items[i]));
        }
    }

    static VideoItemInfo video(String path) {
        // 2000 is the duration given to the item; the project still counts such a clip as 1800 ms,
        // as the duration checks show.
        VideoItemInfo info = new VideoItemInfo(1, "clip", "", "", "clip.mp4", "video/mp4", path, 0, 2000);
        info.setVideo(true);
        return info;
    }

    static void idle(int ms) throws InterruptedException {
        // Runs ms / 50 steps, so idle(120) covers 2 steps, or 100 ms. Each step sleeps 50 ms of
        // real time and then moves the looper clock 50 ms, keeping both clocks together for work
        // done on other threads.
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static VideoProject project(EditVideoActivity editor) {
        // Null until the editor has built its project.
        return ((VideoPlayView) editor.findViewById(R.id.video_play_view)).videoProject;
    }

    private static EditVideoActivity open(Intent intent) throws InterruptedException {
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // Waits at most 100 × 100 ms, about 10 s, for the project; it returns the editor even if
        // the project is still null.
        for (int i = 0; i < 100 && project(editor) == null; i++) {
            idle(100);
        }
        return editor;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0. Each event is recycled after
        // dispatch, so views must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A tap is an immediate DOWN and UP at one point, with no MOVE between.
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A drag on the time line in small steps, as a finger moves. */
    private static void drag(View view, float fromX, float toX, float y) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        // Steps 4 px toward toX and stops once within 4 px of it; the UP lands exactly on toX.
        // Example: from 100 to 90 it moves to 96, skips 92 as within 4 px, and lifts at 90.
        float step = fromX > toX ? -4 : 4;
        for (float x = fromX + step; Math.abs(x - toX) >= 4; x += step) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    private static String time(EditVideoActivity editor) {
        return ((TextView) editor.findViewById(R.id.txt_time)).getText().toString();
    }

    private static float trackY(View tracks, Context context) {
        // the middle of the clips' row, which sits under the time ruler
        return tracks.getHeight() / 2f + DisplayUtil.spToPx(context, 18) / 2f;
    }

    @Test
    public void pickedClipsPlaySeekByTheTimeLineMuteAndGrowFromThePlus() throws Exception {
        pick(video(clip()), new MediaItemInfo(2, photo()));
        // The 1:1 size stored here is what the project's scale of 1 is checked against.
        PreferencesUtil.putString(app, "Tag", "PRE_SELECTION_VIDEO_SIZE", "1.0");
        // video_time 4 makes the photo last 4 s, so the project lasts 1800 + 4000 = 5800 ms, shown
        // as 00:05.
        EditVideoActivity editor = open(new Intent(app, EditVideoActivity.class).putExtra("video_time", 4));
        VideoProject project = project(editor);
        assertEquals(2, project.getVideoPartCount());
        assertTrue(project.getVideoPart(1) instanceof ImageVideoPart);
        assertEquals(1800 + 4000, project.getDuration());
        assertEquals(1f, project.getVideoScale(), 0);
        assertNotNull(ProjectDraftHolder.GetProjectDraft());
        assertEquals("00:00 / 00:05", time(editor));

        editor.findViewById(R.id.btn_play).performClick();
        // Plays for 1.5 s of both real and looper time; after the pause the label reads 00:01.
        idle(1500);
        editor.findViewById(R.id.btn_play).performClick();
        assertEquals("00:01 / 00:05", time(editor));

        View tracks = editor.findViewById(R.id.main_tracks);
        float mid = tracks.getWidth() / 2f;
        float y = trackY(tracks, app);
        drag(tracks, mid + 200, mid - 300, y);
        assertEquals("00:05 / 00:05", time(editor));
        drag(tracks, mid - 300, mid + 300, y);
        assertEquals("00:00 / 00:05", time(editor));

        // the sound button left of the first clip
        tracks.draw(new Canvas(Bitmap.createBitmap(tracks.getWidth(), tracks.getHeight(), Bitmap.Config.ARGB_8888)));
        // The draw gives the track view's buttons their places. A tap 14 dp left of centre then
        // mutes the clips, video volume 0.
        tap(tracks, mid - DisplayUtil.dp2px(app, 14), y);
        assertEquals(0f, project.getVideoVolume(), 0);

        // "+" after the last clip opens the picker, whose selection is added
        drag(tracks, mid + 200, mid - 300, y);
        tracks.draw(new Canvas(Bitmap.createBitmap(tracks.getWidth(), tracks.getHeight(), Bitmap.Config.ARGB_8888)));
        // With the playhead at the end, the plus sits 16 dp right of centre.
        tap(tracks, mid + DisplayUtil.dp2px(app, 16), y);
        // The picker is started for a result. The test then stores a new one-clip selection and
        // delivers RESULT_OK, and the editor adds that clip as a third part of 1800 ms.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(app.getPackageName() + ".start.creator.activity.VideoManageActivity", picker.getComponent().getClassName());
        pick(video(clip()));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(3, project.getVideoPartCount());
        assertEquals(1800 + 4000 + 1800, project.getDuration());
    }

    @Test
    public void aTappedClipIsCopiedSpedUpFlippedSplitAtThePlayheadAndDeleted() throws Exception {
        pick(video(clip()), new MediaItemInfo(2, photo()));
        EditVideoActivity editor = open(new Intent(app, EditVideoActivity.class).putExtra("video_time", 4));
        VideoProject project = project(editor);
        VideoPart clip = project.getVideoPart(0);
        View tracks = editor.findViewById(R.id.main_tracks);
        float mid = tracks.getWidth() / 2f;
        float y = trackY(tracks, app);
        // At playhead 0, a tap just right of centre selects the first clip and opens its edit
        // panel.
        tap(tracks, mid + 10, y);
        ViewGroup panels = editor.findViewById(R.id.panel_layout);
        assertTrue(panels.getChildAt(0) instanceof VideoEditBottomView);

        editor.findViewById(R.id.btn_copy).performClick();
        assertEquals(3, project.getVideoPartCount());
        // The copy adds another 1800 ms clip; the photo stays 4000 ms.
        assertEquals(1800 + 1800 + 4000, project.getDuration());

        editor.findViewById(R.id.btn_speed).performClick();
        View speedBar = editor.findViewById(R.id.variableSpeedBar);
        // Dragging far past the bar's end sets the top speed, 4x, which shrinks the clip from 1800
        // to 450 ms.
        touch(speedBar, MotionEvent.ACTION_DOWN, mid, 10);
        touch(speedBar, MotionEvent.ACTION_MOVE, mid + 1000, 10);
        touch(speedBar, MotionEvent.ACTION_UP, mid + 1000, 10);
        assertEquals(4f, clip.getPlaySpeedMultiple(), 0);
        assertEquals(450 + 1800 + 4000, project.getDuration());
        editor.onBackPressed();

        // the trim panel opens at the playhead, the clip's first frame: nothing is cut there
        editor.findViewById(R.id.btn_trim).performClick();
        editor.findViewById(R.id.btn_tram).performClick();
        assertEquals(3, project.getVideoPartCount());

        // Flip and mirror act on the clip that is still selected, the first one.
        editor.findViewById(R.id.btn_flip).performClick();
        editor.findViewById(R.id.btn_mirror).performClick();
        assertTrue(clip.isFlip() && clip.isMirror());
        editor.findViewById(R.id.btn_hide).performClick();
        // Hide closes the clip panel and leaves panel_layout empty.
        assertEquals(0, panels.getChildCount());

        // the playhead in the middle of the photo: the split button cuts it there
        assertFalse(editor.findViewById(R.id.btn_split).isEnabled());
        // The first drag moves the playhead to the end and the second moves it back 40 px into the
        // photo, away from any clip's first frame, where split is enabled.
        drag(tracks, mid + 200, mid - 300, y);
        drag(tracks, mid, mid + 40, y);
        assertTrue(editor.findViewById(R.id.btn_split).isEnabled());
        editor.findViewById(R.id.btn_split).performClick();
        assertEquals(4, project.getVideoPartCount());
        VideoPart tail = project.getVideoPart(3);
        // The two halves of the 4000 ms photo must add up to it within 40 ms.
        assertEquals(4000, project.getVideoPart(2).getLengthInTime() + tail.getLengthInTime(), 40);

        // the part after the playhead is tapped and deleted
        tap(tracks, mid + 10, y);
        // Delete removes the part just tapped, the tail that follows the playhead.
        editor.findViewById(R.id.btn_delete).performClick();
        assertEquals(3, project.getVideoPartCount());
        assertFalse(project.getVideoParts().contains(tail));
    }

    private static void waitForDraftSteps(ProjectDraft draft, int steps) throws InterruptedException {
        // Polls at most 100 × 50 ms, about 5 s, for the count to reach steps. The exact assertion
        // after it means an extra save fails too.
        for (int i = 0; i < 100 && draft.getDraftCount() < steps; i++) {
            idle(50);
        }
        assertEquals(steps, draft.getDraftCount());
    }

    @Test
    public void editsAreUndoneAndRedoneSavedOnBackAndReopenedAsADraftWhileADamagedDraftIsOfferedForDeletion() throws Exception {
        pick(video(clip()), new MediaItemInfo(2, photo()));
        EditVideoActivity editor = open(new Intent(app, EditVideoActivity.class));
        VideoProject project = project(editor);
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // Opening saves the first draft step, and the copy saves the second.
        waitForDraftSteps(draft, 1);
        View tracks = editor.findViewById(R.id.main_tracks);
        tap(tracks, tracks.getWidth() / 2f + 10, trackY(tracks, app));
        editor.findViewById(R.id.btn_copy).performClick();
        waitForDraftSteps(draft, 2);

        // Undo restores the two-part state and redo the three-part one; each restore gets 500 ms.
        editor.findViewById(R.id.btn_undo).performClick();
        idle(500);
        assertEquals(2, project.getVideoPartCount());
        editor.findViewById(R.id.btn_redo).performClick();
        idle(500);
        assertEquals(3, project.getVideoPartCount());

        editor.findViewById(R.id.btn_help).performClick();
        assertEquals(TutotialActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // a filter picked in a panel closed by Back is saved with the draft too
        editor.findViewById(R.id.btn_filter).performClick();
        // list() idles 300 ms first, so the filter list is laid out before its third item is
        // clicked.
        list(editor, R.id.filter_list).getChildAt(2).performClick();
        GPUFilterType filter = project.getVideoPart(0).getVideoPartFilters().getFilterType();
        int saved = draft.getDraftCount();
        // The first Back leaves the filter panel and the second raises the exit dialog.
        editor.onBackPressed();
        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog);
        exit.findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(editor.isFinishing());
        // Leaving through the dialog saves one more step, which holds the filter.
        waitForDraftSteps(draft, saved + 1);

        // as home opens a draft
        ProjectDraftManager.getInstance().searchNativeDrafts();
        // Drafts are reloaded from storage, and draft 0 is taken as the one just saved.
        ProjectDraftHolder.SetProjectDraft(ProjectDraftManager.getInstance().getDraft(0));
        EditVideoActivity reopened = open(new Intent(app, EditVideoActivity.class).putExtra("project_type_key", 4));
        assertEquals(3, project(reopened).getVideoPartCount());
        // video_time is never passed in this test, so the photo counts 5000 ms.
        assertEquals(1800 + 1800 + 5000, project(reopened).getDuration());
        assertEquals(filter, project(reopened).getVideoPart(0).getVideoPartFilters().getFilterType());

        File damaged = new File(ProjectDraftManager.getInstance().getDraftFolder(), "damaged");
        // A draft folder with only an empty 0001 file makes a draft whose restore fails.
        new File(damaged, "0001").getParentFile().mkdirs();
        new FileOutputStream(new File(damaged, "0001")).close();
        ProjectDraftHolder.SetProjectDraft(ProjectDraft.OpenDraft(damaged.getPath()));
        EditVideoActivity broken = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent(app, EditVideoActivity.class).putExtra("project_type_key", 4)).setup().get();
        // open() is not used, since this project never appears; one second is enough for the
        // DraftBadDialog.
        idle(1000);
        Dialog bad = ShadowDialog.getLatestDialog();
        assertTrue(bad instanceof DraftBadDialog);
        bad.findViewById(R.id.btn_exit_ok).performClick();
        assertTrue(broken.isFinishing());
        // Confirming the dialog deletes the damaged draft's folder and closes the editor.
        assertFalse(damaged.exists());
    }

    /** The bottom menu's panels act on a video and a photo of 4 s. */
    private EditVideoActivity openWithTwoClips() throws Exception {
        pick(video(clip()), new MediaItemInfo(2, photo()));
        // video_time 4 gives the photo 4000 ms.
        return open(new Intent(app, EditVideoActivity.class).putExtra("video_time", 4));
    }

    private static RecyclerView list(EditVideoActivity editor, int id) throws InterruptedException {
        // Idles 300 ms first so that the panel just opened has laid out its list.
        idle(300);
        return editor.findViewById(id);
    }

    @Test
    public void aFilterGoesOnTheClipAtThePlayheadAndIsAdjustedWhenTappedAgain() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        VideoProject project = project(editor);
        editor.findViewById(R.id.btn_filter).performClick();
        RecyclerView filters = list(editor, R.id.filter_list);
        // The third filter goes only on part 0, the clip under playhead 0; the photo keeps
        // NOFILTER.
        filters.getChildAt(2).performClick();
        GPUFilterType chosen = ((FilterRes) FilterItemMananger.getInstance(app).getRes(2)).getGpuFilterType();
        assertEquals(chosen, project.getVideoPart(0).getVideoPartFilters().getFilterType());
        assertEquals(GPUFilterType.NOFILTER, project.getVideoPart(1).getVideoPartFilters().getFilterType());

        idle(100);
        // Tapping the chosen filter again opens its adjustment bar. Progress 800 set there becomes
        // the clip's brightness.
        filters.getChildAt(2).performClick();
        idle(300);
        ((SeekBar) editor.findViewById(R.id.seek_bar)).setProgress(800);
        assertEquals(800, project.getVideoPart(0).getVideoPartFilters().getBrightnessProgress());
        editor.findViewById(R.id.fl_adjust_done).performClick();
        // Done leaves the adjustment bar, and the filter bar is again the first panel.
        assertTrue(((ViewGroup) editor.findViewById(R.id.panel_layout)).getChildAt(0) instanceof FilterBar);
    }

    @Test
    public void theAdjustmentsOpenedForEveryClipLeaveEachClipsOwnValues() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        VideoProject project = project(editor);
        // Part 1 gets brightness 700 first; applying and adjusting the filter for all clips must
        // leave that value alone.
        project.getVideoPart(1).getVideoPartFilters().setBrightnessProgress(700);
        editor.findViewById(R.id.btn_filter).performClick();
        RecyclerView filters = list(editor, R.id.filter_list);
        editor.findViewById(R.id.select_all_video).performClick();
        filters.getChildAt(2).performClick();
        idle(100);
        filters.getChildAt(2).performClick();
        idle(300);
        // The adjustment bar is the second panel, above the filter bar.
        assertTrue(((ViewGroup) editor.findViewById(R.id.panel_layout)).getChildAt(1) instanceof FilterAdjustBarView);
        assertEquals(700, project.getVideoPart(1).getVideoPartFilters().getBrightnessProgress());
    }

    @Test
    public void aHeldEffectIsPaintedOverThePlayedTimeAndUndoneAndRedone() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        VideoProject project = project(editor);
        editor.findViewById(R.id.btn_effects).performClick();
        // Holding the first effect for 800 ms while time runs paints one filter part at least 300
        // ms long.
        hold(list(editor, R.id.effect_list).getChildAt(0), 800);
        assertEquals(1, project.getFilterPartCount());
        FilterPart painted = project.getFilterPart(0);
        assertTrue(painted.getEndTime() - painted.getStartTime() >= 300);

        // Undo removes the painted part, and redo brings it back.
        editor.findViewById(R.id.img_undo).performClick();
        assertEquals(0, project.getFilterPartCount());
        editor.findViewById(R.id.img_reundo).performClick();
        assertEquals(1, project.getFilterPartCount());
    }

    /** The item of the effect list that shows res, scrolled into view. */
    private static View effectItem(RecyclerView effects, WBRes res) throws InterruptedException {
        EffectItemMananger catalogue = EffectItemMananger.getInstance(effects.getContext());
        // Scrolls to res's catalogue position. It then returns the laid-out child whose tag is
        // that same object, compared by identity, or null when none is.
        for (int i = 0; i < catalogue.getCount(); i++) {
            if (catalogue.getRes(i) == res) {
                effects.scrollToPosition(i);
            }
        }
        idle(200);
        for (int i = 0; i < effects.getChildCount(); i++) {
            if (effects.getChildAt(i).getTag() == res) {
                return effects.getChildAt(i);
            }
        }
        return null;
    }

    private static void hold(View item, int ms) throws InterruptedException {
        // Sends DOWN, a MOVE 250 ms later at the same point, and an UP after ms more. The event
        // times run from t to t + 250 + ms, so the item sees a press held that long, in real and
        // looper time alike.
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(250);
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 5, 5, 0));
        idle(ms);
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 + ms, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
    }

    @Test
    public void aPickedFingerEffectIsDrawnByADragOverThePreviewAndAHeldBorderFrameOverThePlayedTime() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        VideoProject project = project(editor);
        EffectItemMananger catalogue = EffectItemMananger.getInstance(app);
        WBRes heart = null, border = null;
        // Finds the heart finger effect by its part class and the border by its frame path; if one
        // is missing, its variable stays null.
        for (int i = 0; i < catalogue.getCount(); i++) {
            WBRes res = catalogue.getRes(i);
            if (res instanceof TouchAnimRes && ((TouchAnimRes) res).getaClass() == HeartAnimPart.class) {
                heart = res;
            } else if (res instanceof FrameRes && ((FrameRes) res).getFramePath().equals("frame/hw_01")) {
                border = res;
            }
        }
        // the preview is started once its surface is made; the menu then pauses it
        idle(500);
        editor.findViewById(R.id.btn_effects).performClick();
        RecyclerView effects = list(editor, R.id.effect_list);
        EffectMultipleTracksViews tracks = editor.findViewById(R.id.effect_multiple_tracks_view);

        // A short hold picks the heart. The finger then drags from the preview's centre in nine 4
        // px steps, 50 ms apart, and lifts 40 px to the right.
        hold(effectItem(effects, heart), 100);
        View preview = editor.findViewById(R.id.video_play_view);
        float x = preview.getWidth() / 2f, y = preview.getHeight() / 2f;
        touch(preview, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i < 10; i++) {
            idle(50);
            touch(preview, MotionEvent.ACTION_MOVE, x + i * 4, y);
        }
        touch(preview, MotionEvent.ACTION_UP, x + 40, y);
        // Two seconds for the drawn part to be made and added to the project.
        idle(2000);
        assertEquals(1, project.getTouchAnimPartCount());
        AbsTouchAnimPart drawn = project.getTouchAnimParts().get(0);
        assertTrue(drawn instanceof HeartAnimPart);
        // The part just drawn must also be the newest effect track.
        assertEquals(drawn, tracks.getNewEffectTracks());
        // undone, the part is released; redone, the preview draws it again
        editor.findViewById(R.id.img_undo).performClick();
        editor.findViewById(R.id.img_reundo).performClick();
        VideoPlayView playView = (VideoPlayView) preview;
        // Draws the touch layer 300 ms after the part's start into a bitmap. One non-transparent
        // pixel is enough to show the redone part is drawn.
        playView.touchAnimView.setPlayNowTime(drawn.getStartTime() + 300);
        Bitmap shown = Bitmap.createBitmap(playView.touchAnimView.getWidth(), playView.touchAnimView.getHeight(), Bitmap.Config.ARGB_8888);
        playView.touchAnimView.draw(new Canvas(shown));
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        int painted = 0;
        for (int pixel : pixels) {
            painted += Color.alpha(pixel) != 0 ? 1 : 0;
        }
        assertTrue(painted > 0);

        // Holding the border for 800 ms makes one frame part at least 300 ms long, which is also
        // the newest track.
        hold(effectItem(effects, border), 800);
        assertEquals(1, project.getFramePartCount());
        FramePart frame = (FramePart) project.getFrameParts().get(0);
        assertEquals(frame, tracks.getNewEffectTracks());
        assertTrue(frame.getEndTime() - frame.getStartTime() >= 300);
        // undone, the frame is released; redone, it is made again from its item
        editor.findViewById(R.id.img_undo).performClick();
        assertEquals(0, project.getFramePartCount());
        editor.findViewById(R.id.img_reundo).performClick();
        FramePart again = (FramePart) project.getFrameParts().get(0);
        assertEquals("frame/hw_01", again.getPath());
        // The frame made again on redo keeps the first frame's end time.
        assertEquals(frame.getEndTime(), again.getEndTime());

        // the first tap leaves the redone frame, the second the panel
        editor.findViewById(R.id.btn_effect_ok).performClick();
        editor.findViewById(R.id.btn_effect_ok).performClick();
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // Waits up to 40 × 50 ms for a second draft step. The latest memento is then restored into
        // a fresh VideoProject, and both parts must be in it.
        for (int i = 0; i < 40 && draft.getDraftCount() < 2; i++) {
            idle(50);
        }
        VideoProject saved = new VideoProject();
        saved.restoreFromMemento(draft.findMementoByIndex(draft.getDraftCount()));
        assertTrue(saved.getTouchAnimParts().get(0) instanceof HeartAnimPart);
        assertEquals("frame/hw_01", ((FramePart) saved.getFrameParts().get(0)).getPath());
    }

    @Test
    public void aBackgroundColourIsPicked() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        editor.findViewById(R.id.btn_background).performClick();
        // The fourth colour in the list is black.
        list(editor, R.id.recycler_color).getChildAt(3).findViewById(R.id.img_color).performClick();
        BgColorImageRes colour = (BgColorImageRes) project(editor).getBackground();
        assertEquals(Color.BLACK, colour.getColor());
    }

    @Test
    public void aPickedTrackPlaysFromThePlayheadAndTheSoundIsBalanced() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        VideoProject project = project(editor);
        editor.findViewById(R.id.btn_music).performClick();
        idle(200);
        editor.findViewById(R.id.btn_music_add).performClick();
        editor.findViewById(R.id.layout_1).performClick();
        // layout_1 starts the music library for a result.
        Intent library = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MusicFinderActivity.class.getName(), library.getComponent().getClassName());
        // what the music library hands back when its track is confirmed
        MusicRes track = new MusicRes();
        track.setMusicNativePath(clip());
        track.setStartTime(0);
        track.setEndTime(1500);
        // The editor takes the track from this static field when the result code is AUDIO; the
        // intent delivered with it is empty.
        MusicFinderActivity.musicRes = track;
        shadowOf(editor).receiveResult(library, MusicFinderActivity.AUDIO, new Intent());
        assertEquals(1, project.getMusicPartCount());
        // The track keeps its 0 to 1500 ms span, 1500 ms long.
        assertEquals(1500, project.getMusicPart(0).getEndTime() - project.getMusicPart(0).getStartTime());

        SeekBar balance = editor.findViewById(R.id.sounds_seek_bar);
        // At 75 the video stays at volume 1 and the music drops to 0.5. setProgress does not call
        // onStopTrackingTouch, so the test calls it.
        balance.setProgress(75);
        shadowOf(balance).getOnSeekBarChangeListener().onStopTrackingTouch(balance);
        assertEquals(1f, project.getVideoVolume(), 0);
        assertEquals(0.5f, project.getMusicVolume(), 0.01f);
    }

    /** The text menu's Add, "Hello" typed and Done: the text sticker that this adds. */
    private static AnimTextSticker typeHello(EditVideoActivity editor) throws InterruptedException {
        editor.findViewById(R.id.btn_text).performClick();
        idle(200);
        // In the text panel, the Add button has the btn_music_add id.
        editor.findViewById(R.id.btn_music_add).performClick();
        Dialog typing = ShadowDialog.getLatestDialog();
        ((EditText) typing.findViewById(R.id.edit_text)).setText("Hello");
        typing.findViewById(R.id.btn_done).performClick();
        idle(300);
        // The typed text is the project's first and, at this point, only sticker.
        return (AnimTextSticker) project(editor).getVideoStickers().get(0);
    }

    @Test
    public void aTypedTextAndAPickedStickerAreAddedAtThePlayheadAndKeptInTheDraft() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        VideoProject project = project(editor);
        AnimTextSticker text = typeHello(editor);
        // The typed text reaches the sticker, and the style panel is the last one shown.
        assertEquals("Hello", text.getCharSequence().toString());
        ViewGroup panels = editor.findViewById(R.id.panel_layout);
        assertTrue(panels.getChildAt(panels.getChildCount() - 1) instanceof AnimTextStyleView);
        editor.onBackPressed();
        editor.onBackPressed();

        editor.findViewById(R.id.btn_sticker).performClick();
        idle(200);
        editor.findViewById(R.id.btn_music_add).performClick();
        // The first tile of the page that has listed its stickers adds a TouchVideoSticker as the
        // second sticker.
        stickerGrid(editor).getChildAt(0).performClick();
        idle(300);
        assertEquals(2, project.getVideoStickerCount());
        assertTrue(project.getVideoStickers().get(1) instanceof TouchVideoSticker);
        // each in the preview's middle, the one added last selected
        View preview = editor.findViewById(R.id.draw_sticker_view);
        for (VideoSticker sticker : project.getVideoStickers()) {
            float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
            sticker.getShowMatrix(sticker.getStartTime()).mapPoints(centre);
            // Each sticker's centre, mapped by its matrix at its start time, must lie within 1 px
            // of the preview's centre.
            assertEquals(preview.getWidth() / 2f, centre[0], 1);
            assertEquals(preview.getHeight() / 2f, centre[1], 1);
        }
        assertTrue(project.getVideoStickers().get(1).isShowBorder());

        // the GIF tab's search: the GIF picked there is listed when it comes back
        editor.findViewById(R.id.btn_music_add).performClick();
        // the panel opened again lists its stickers
        assertNotNull(stickerGrid(editor));
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(0, false);
        idle(300);
        ((ViewGroup) ((View) editor.findViewById(R.id.giphy_logo).getParent()).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent search = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GiphyActivity.class.getName(), search.getComponent().getClassName());
        File gif = new File(Environment.getExternalStorageDirectory(), AppContextHolder.appName + "/.giphy/picked.gif");
        gif.getParentFile().mkdirs();
        // The picked file is written under the app's .giphy folder before the result arrives; a
        // GIF header is all it holds.
        Files.write(gif.toPath(), "GIF89a".getBytes());
        shadowOf(editor).receiveResult(search, GiphyActivity.GIPHY_STICKER_RESULT, new Intent());
        idle(300);
        assertEquals(2, ((ViewGroup) ((View) editor.findViewById(R.id.giphy_logo).getParent()).findViewById(R.id.recycler_view)).getChildCount());

        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // Waits up to 2 s for a third draft step. The latest memento is then restored, and it must
        // hold both stickers.
        for (int i = 0; i < 40 && draft.getDraftCount() < 3; i++) {
            idle(50);
        }
        VideoProject saved = new VideoProject();
        saved.restoreFromMemento(draft.findMementoByIndex(draft.getDraftCount()));
        assertEquals(2, saved.getVideoStickerCount());
    }

    @Test
    public void aTextShadowDraggedNearATickOfItsBarIsThatTicksDirection() throws Exception {
        EditVideoActivity editor = openWithTwoClips();
        AnimTextSticker text = typeHello(editor);
        editor.findViewById(R.id.bottom_setting).performClick();
        editor.findViewById(R.id.btn_setting_shadow).performClick();
        idle(200);
        // ticks 0..9 are drawn half a prompt (30dp) in from each end; the finger stops a little
        // short of halfway from tick 4 (RIGHT) to tick 5
        View bar = editor.findViewById(R.id.shadow_seek_bar);
        // The ten ticks are spread between insets of half of 30 dp, with nine gaps of width step,
        // so tick k sits at inset + k × step. At 4.45 steps the finger is 45% of the way from tick
        // 4 to tick 5, nearer 4.
        float inset = DisplayUtil.dpToPx(editor, 30) / 2f;
        float step = (bar.getWidth() - 2 * inset) / 9f;
        touch(bar, MotionEvent.ACTION_DOWN, inset, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, inset + 4.45f * step, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, inset + 4.45f * step, bar.getHeight() / 2f);
        idle(200);
        // Tick 4 stands for RIGHT, so stopping nearest it sets that shadow direction.
        assertEquals(TextDrawer.SHADOWALIGN.RIGHT, text.getShadowAlign());
    }

    @Test
    public void aStickerMovedFromTheStartIsAtItsFirstPlaceAtTheStart() {
        // added at the playhead 0 as the editor adds one, then moved while playing
        TouchVideoSticker sticker = new TouchVideoSticker(app);
        sticker.setStickerBmp(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        StickerShowState first = new StickerShowState();
        first.matrix = new Matrix();
        first.first = true;
        sticker.addStickerLocat(first);
        // Touch points (100,100) at 0 ms and (200,300) at 500 ms. At time 0 the matrix must put
        // the 40x40 bitmap's centre, (20,20), on the first point.
        sticker.addTouchPoint(100, 100, 0);
        sticker.addTouchPoint(200, 300, 500);
        float[] centre = {20, 20};
        sticker.getShowMatrix(0).mapPoints(centre);
        assertEquals(100, centre[0], 1);
        assertEquals(100, centre[1], 1);
    }

    /** The grid of a sticker page that the panel shows, once it lists its stickers. */
    private static RecyclerView stickerGrid(EditVideoActivity editor) throws InterruptedException {
        ViewPager pager = editor.findViewById(R.id.pager);
        idle(300);
        RecyclerView grid = null;
        // Keeps the last pager child whose grid has children; null if no page has listed any yet.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (page != null && page.getChildCount() > 0) {
                grid = page;
            }
        }
        return grid;
    }

    @Test
    public void aDiyStickerIsAddedByATouchOnItsTile() throws Exception {
        // One DIY sticker is on storage before the editor opens, so its tile follows the add tile.
        File cut = PhoneMedia.picture(AppContextHolder.appName + "/diySticker/sticker_1.png");
        EditVideoActivity editor = openWithTwoClips();
        editor.findViewById(R.id.btn_sticker).performClick();
        idle(200);
        editor.findViewById(R.id.btn_music_add).performClick();
        idle(300);
        RecyclerView tiles = ((View) editor.findViewById(R.id.diy_txt).getParent()).findViewById(R.id.recycler_view);
        // the first tile is the add button, which asks the gallery for a photo to cut one from
        View add = tiles.getChildAt(0);
        // Drops earlier started intents, so the next one read comes from this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Taps go to the RecyclerView at each tile's centre, as a finger's would, rather than
        // through performClick.
        tap(tiles, (add.getLeft() + add.getRight()) / 2f, (add.getTop() + add.getBottom()) / 2f);
        idle(100);
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivity().getAction());
        // the second tile is the sticker
        View tile = tiles.getChildAt(1);
        tap(tiles, (tile.getLeft() + tile.getRight()) / 2f, (tile.getTop() + tile.getBottom()) / 2f);
        idle(300);
        // The added sticker's source is the DIY file itself.
        assertEquals(cut.getAbsolutePath(), project(editor).getVideoStickers().get(0).getSrcFilePath());
    }

    @Test
    public void aDiyStickerDeletedAfterAnotherIsCutOutIsTheOneTouched() throws Exception {
        File first = PhoneMedia.picture(AppContextHolder.appName + "/diySticker/sticker_1.png");
        EditVideoActivity editor = openWithTwoClips();
        editor.findViewById(R.id.btn_sticker).performClick();
        idle(200);
        editor.findViewById(R.id.btn_music_add).performClick();
        // the DIY tab, whose add button asks for a photo to cut out
        ((ViewPager) editor.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle(300);
        RecyclerView tiles = ((View) editor.findViewById(R.id.diy_txt).getParent()).findViewById(R.id.recycler_view);
        // what the cutout screen hands back: the new sticker, which goes in front of the first
        File second = PhoneMedia.picture(AppContextHolder.appName + "/diySticker/sticker_2.png");
        StickerSwap.resList = new ArrayList<>(Collections.singletonList(
                (ImgStickerRes) new DiyStickerAssetsManager(editor, StickerTypeEnum.DIY).getRes("sticker_2.png")));
        // Called directly, with DIY_STICKER_RESULT as both request and result code.
        editor.onActivityResult(CutoutActivity.DIY_STICKER_RESULT, CutoutActivity.DIY_STICKER_RESULT, new Intent());
        idle(300);
        // the first sticker's tile is now the third; its delete button deletes that sticker alone
        tiles.getLayoutManager().findViewByPosition(2).findViewById(R.id.btn_del_item).performClick();
        idle(100);
        // Only the first file is gone, so the button deleted the sticker at the tile's current
        // position, not the one there before the new sticker went in front.
        assertFalse(first.exists());
        assertTrue(second.exists());
    }

    @Test
    public void aReversedClipPlaysTheReversedFile() throws Exception {
        pick(video(clip()));
        EditVideoActivity editor = open(new Intent(app, EditVideoActivity.class));
        VideoProject project = project(editor);
        View tracks = editor.findViewById(R.id.main_tracks);
        tap(tracks, tracks.getWidth() / 2f + 10, trackY(tracks, app));
        editor.findViewById(R.id.btn_reversed).performClick();
        Dialog reverse = ShadowDialog.getLatestDialog();
        reverse.findViewById(R.id.dialog_custom_confirm).performClick();
        // Waits up to 60 × 500 ms, 30 s, for the reverse dialog to close.
        for (int i = 0; i < 60 && reverse.isShowing(); i++) {
            idle(500);
        }
        String reversed = project.getVideoPart(0).getVideoSource().getPath();
        // The part now plays a new .mp4, not the picked clip.
        assertTrue(reversed, reversed.endsWith(".mp4") && !reversed.equals(clip()));
        assertTrue(new File(reversed).length() > 0);
        // More than 10 frames are read from the reversed file.
        assertTrue(project.getVideoPart(0).getFrameLength() > 10);
    }

    @Test
    public void anExportAfterTheInterstitialHandsTheProjectToTheExportScreenWhilePremiumSizesStayLocked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // home registers the interstitial's listener that goes on with the export
        Robolectric.buildActivity(MainActivity.class).setup();
        pick(video(clip()));
        EditVideoActivity editor = open(new Intent(app, EditVideoActivity.class));
        editor.findViewById(R.id.btn_export).performClick();
        Dialog quality = ShadowDialog.getLatestDialog();
        ListView sizes = quality.findViewById(R.id.quality_list);
        // Makes the ListView create its rows so they can be clicked.
        shadowOf(sizes).populateItems();
        // The first size is locked and opens the subscription screen; the third one goes on to the
        // export.
        sizes.getChildAt(0).performClick();
        assertEquals(SubsActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        sizes.getChildAt(2).performClick();
        idle(200);
        Intent export = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), export.getComponent().getClassName());
        // The export screen gets project_type_key 4, the value the draft tests pass when they open
        // a draft.
        assertEquals(4, export.getIntExtra("project_type_key", 0));
        // The export screen gets the editor's own project object through the static field.
        assertSame(project(editor), ShareVideoActivity.videoProject);
        assertTrue(editor.isFinishing());
    }
}
