/*
 * onCreate sets up the views and the rewarded-ad handler, builds the VideoProject on a worker
 * thread, and posts it to initPlayer. initPlayer waits for the time line to be laid out and then
 * connects the preview, the time line and their listeners. Open panels form a stack over
 * panelLayout: showPanel pushes one, closePanel pops and releases it, and topPanel tells the
 * playback listeners which panel follows the playhead. nowTime is the playhead and changes with
 * playback, time-line drags and seeks. Most edits end in saveDraft, and undo and redo rebuild
 * everything from the draft in refreshProject.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.ads.IntersAdCtr;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.resources.EffectItemMananger;
import com.pribelio.glitch.start.creator.resources.FilterItemMananger;
import com.pribelio.glitch.start.creator.resources.TouchAnimRes;
import com.pribelio.glitch.start.creator.widgets.BackgroundBar;
import com.pribelio.glitch.start.creator.widgets.EffectView;
import com.pribelio.glitch.start.creator.widgets.FilterAdjustBarView;
import com.pribelio.glitch.start.creator.widgets.FilterBar;
import com.pribelio.glitch.start.creator.widgets.OnItemTouchListener;
import com.pribelio.glitch.start.creator.widgets.adapters.FilterAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.OnClickResListener;
import com.obmedex.proads.giphy.GiphyActivity;
import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.obmedex.proads.onlinemusic.LocalSoundActivity;
import com.obmedex.proads.onlinemusic.OnlineSoundActivity;
import com.pribelio.glitch.start.creator.tracks.StarVideoUMultipleTracksView;
import com.pribelio.glitch.start.creator.view.TouchStickerView;
import com.pribelio.glitch.start.creator.widgets.AnimTextStyleView;
import com.pribelio.glitch.start.creator.widgets.EditMaterialView;
import com.pribelio.glitch.start.creator.widgets.SelectMusicView;
import com.pribelio.glitch.start.creator.widgets.StickerSelectGridFragment;
import com.pribelio.glitch.start.creator.widgets.StickerSelectView;
import com.pribelio.glitch.start.creator.tracks.MainMultipleTracksView;
import com.pribelio.glitch.start.creator.view.VideoPlayView;
import com.pribelio.glitch.start.creator.view.WatchAdDialog;
import com.pribelio.glitch.start.creator.widgets.CancelWatermarkDialog;
import com.pribelio.glitch.start.creator.widgets.DraftBadDialog;
import com.pribelio.glitch.start.creator.widgets.ExitDialog;
import com.pribelio.glitch.start.creator.widgets.PartPreviewView;
import com.pribelio.glitch.start.creator.widgets.PhotoAnimsView;
import com.pribelio.glitch.start.creator.widgets.PhotoEditBottomView;
import com.pribelio.glitch.start.creator.widgets.PhotoTimeAdjustView;
import com.pribelio.glitch.start.creator.widgets.ReverseDialog;
import com.pribelio.glitch.start.creator.widgets.SpeedView;
import com.pribelio.glitch.start.creator.widgets.TransitionsView;
import com.pribelio.glitch.start.creator.widgets.VideoBottomView;
import com.pribelio.glitch.start.creator.widgets.VideoEditBottomView;
import com.pribelio.glitch.start.creator.widgets.VideoFrameCropView;
import com.pribelio.glitch.start.creator.widgets.VideoQualityDialog2;
import com.pribelio.glitch.start.creator.widgets.adapters.PhotoAnimsAdapter;

import java.util.ArrayList;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.EditTextDialog;
import nobo.svideop.animtext.resources.AnimTextRes;
import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.videotracks.MultipleTracksView;

/**
 * The video editor: a preview over the main timeline, the bottom menu and the panels that open
 * from it or from a tapped clip. The project comes from a draft (project_type_key 4, handed over
 * through ProjectDraftHolder) or from the picker's selection in the preferences "Tag"; every edit
 * is saved to the draft, which also gives undo and redo.
 */
public class EditVideoActivity extends FragmentActivityTemplate {
    /**
     * project_type_key value that opens the held draft; any other value builds a new project from
     * the picker's selection.
     */
    private static final int PROJECT_TYPE_DRAFT = 4;
    /**
     * Used when the intent carries no project type.
     */
    private static final int PROJECT_TYPE_NEW = 5;
    /**
     * Request codes that onActivityResult tells apart: adding clips, picking music, and picking a
     * photo for a DIY sticker.
     */
    private static final int REQUEST_ADD_MEDIA = 20;
    private static final int REQUEST_MUSIC = 1;
    private static final int REQUEST_DIY_PHOTO = 21;

    /**
     * The open editor, returned by getInstance. onDestroy clears it only when it still points at
     * that activity.
     */
    private static EditVideoActivity instance;

    /**
     * Project chosen in the export dialog, held until funcExportVideo runs, which clears it.
     */
    VideoProject myVideoExport;
    /**
     * Kept so that funcExportVideo can dismiss the export dialog.
     */
    VideoQualityDialog2 videoQualityDialog2;

    /**
     * Null until initPlayer runs; play, pause, onClickTop and onActivityResult return early or
     * skip their work while it is null.
     */
    private VideoProject videoProject;
    private VideoPlayView playView;
    private MainMultipleTracksView mainTracks;
    private VideoBottomView bottomView;
    private FrameLayout panelLayout;
    private ImageView playButton;
    private TextView timeText;
    private View splitButton, deleteButton;
    /**
     * Stack of open panels with the last one on top. It holds the same views that showPanel added
     * to panelLayout.
     */
    private final List<View> panels = new ArrayList<>();
    /**
     * Main-thread handler for results from worker threads and draft callbacks; onDestroy drops its
     * pending posts.
     */
    private final Handler handler = new Handler();
    private int projectType;
    /**
     * Draft step at which the project was opened. Leaving without saving pushes this step back as
     * the latest one.
     */
    private int openedDraftIndex;
    /**
     * Mirrors the preview's state so that the play button can toggle and show the right icon.
     */
    private boolean isPlaying;
    /**
     * Playhead in ms. It places new music, stickers and effects and picks the clip for split and
     * filters.
     */
    private long nowTime;
    /**
     * Clip whose bar is open; the delete button acts on it, and closing the last panel clears it.
     */
    private VideoPart selectPart;
    private RewardedHandler rewardedHandler;
    /**
     * The music, text and sticker panel while it is open, else null. Stickers and music added from
     * other panels also go onto its rows.
     */
    private EditMaterialView materialView;
    /**
     * Sticker picker while it is open, so that picker results in onActivityResult can add to it.
     */
    private StickerSelectView stickerSelectView;

    /**
     * Returns the current editor, or null once it has been destroyed.
     */
    static EditVideoActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that other screens can reach this editor while it loads.
        instance = this;
        setContentView(R.layout.activity_edit_video);
        // Any value other than PROJECT_TYPE_DRAFT is handled as a new project.
        projectType = getIntent().getIntExtra("project_type_key", PROJECT_TYPE_NEW);
        iniView();
        // Of the reward callbacks, only the watermark one does anything: it shows a message and
        // removes the preview's watermark.
        rewardedHandler = new RewardedHandler(this, new RewardedHandler.RewardedHandlerListener() {
            @Override
            public void buy(BuyMaterial buyMaterial) {
            }

            @Override
            public void cancelBuy(BuyMaterial buyMaterial) {
            }

            @Override
            public void cancelWatermark() {
                Toast.makeText(EditVideoActivity.this, R.string.watermarks_have_been_removed, Toast.LENGTH_SHORT).show();
                playView.cancelWatermark();
            }

            @Override
            public void onClickRight() {
            }
        }, SysConfig.ADMOIB_WM, SysConfig.FACEBOOK_WM, SysConfig.ADMOIB_WM);
        // Loads the ad early so that it is ready when the watermark is tapped.
        rewardedHandler.loadRewardedAD();
        // The dialog covers the loading and is closed in initPlayer.
        showProcessDialog();
        // Seconds each photo lasts, 5 by default; onActivityResult reads the same extra again when
        // clips are added.
        final int photoSeconds = getIntent().getIntExtra("video_time", 5);
        new Thread() {
            @Override
            public void run() {
                // Opening the sources can be slow, so the project is built off the main thread.
                // null means nothing usable was found.
                final VideoProject project = projectType == PROJECT_TYPE_DRAFT ? loadDraft() : loadSelection(photoSeconds);
                // initPlayer touches views, so it is posted to the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer(project);
                    }
                });
            }
        }.start();
    }

    private void iniView() {
        playView = (VideoPlayView) findViewById(R.id.video_play_view);
        mainTracks = (MainMultipleTracksView) findViewById(R.id.main_tracks);
        bottomView = (VideoBottomView) findViewById(R.id.video_bottom_view);
        panelLayout = (FrameLayout) findViewById(R.id.panel_layout);
        playButton = (ImageView) findViewById(R.id.btn_play);
        timeText = (TextView) findViewById(R.id.txt_time);
        splitButton = findViewById(R.id.btn_split);
        deleteButton = findViewById(R.id.btn_delete);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTop(v);
            }
        };
        // All top buttons go through onClickTop, which tells them apart by id.
        for (int id : new int[]{R.id.btn_back, R.id.btn_undo, R.id.btn_redo, R.id.btn_help, R.id.btn_export,
                R.id.btn_play, R.id.btn_split, R.id.btn_delete}) {
            findViewById(id).setOnClickListener(listener);
        }
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottom(v);
            }
        });
        // Split starts disabled until the time line reports that a cut is possible; delete shows
        // only while a clip's bar is open.
        setCutEnable(false);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * A draft opens at its latest saved step. A draft that can't be read gives null.
     */
    private VideoProject loadDraft() {
        // The draft was put into ProjectDraftHolder before the editor was opened.
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        // A missing or damaged draft gives null, which initPlayer turns into the damaged-draft
        // dialog.
        if (draft == null || draft.checkDamage()) {
            return null;
        }
        VideoProject project = new VideoProject();
        // Restores the draft at its current step, and its index is kept for leaving without
        // saving.
        project.restoreFromMemento(draft.getNowMemento());
        openedDraftIndex = draft.getNowDraftIndex();
        // A draft without clips cannot be edited, so it is treated as unreadable too.
        if (project.getVideoPartCount() == 0) {
            return null;
        }
        // Runs once the parts are in, as it does after every change to the clips in
        // afterPartsChanged.
        project.updateTimeFormat();
        return project;
    }

    /**
     * A new project from the picker's selection, in a new draft. Photos play photoSeconds each;
     * the frame size is the one picked there, else the first clip's.
     */
    private VideoProject loadSelection(int photoSeconds) {
        VideoProject project = new VideoProject();
        for (VideoPart part : readSelection(photoSeconds)) {
            project.addVideoPart(part);
        }
        // Nothing readable was picked; null makes initPlayer close the screen.
        if (project.getVideoPartCount() == 0) {
            return null;
        }
        // A stored size that is missing, not a number, or not positive falls back to the first
        // clip's rate. For example, "0.5625" is used as it is, while "abc" fails to parse and
        // leaves 0.
        float scale = 0;
        String size = PreferencesUtil.getString(this, "Tag", "PRE_SELECTION_VIDEO_SIZE");
        if (size != null) {
            try {
                scale = Float.parseFloat(size);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        project.setVideoScale(scale > 0 ? scale : project.getVideoPart(0).getVideoSource().getRate());
        // Low-end devices get a plain black background instead of the blurred one.
        if (VideoApplication.isLowPhone) {
            ColorBackgroundRes background = new ColorBackgroundRes();
            background.setColor(Color.BLACK);
            project.setBackground(background);
        } else {
            project.setBackground(new BlurBackgroundRes());
        }
        project.updateTimeFormat();
        // Creates a new draft and saves this first state, so undo has a base step and
        // openedDraftIndex 0 points at it.
        ProjectDraftHolder.SetProjectDraft(ProjectDraft.CreateNewDraft());
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        openedDraftIndex = 0;
        return project;
    }

    /**
     * The parts of the items the picker stored: videos (with the range cut for them, if any)
     * and photos.
     */
    private List<VideoPart> readSelection(int photoSeconds) {
        List<VideoPart> parts = new ArrayList<>();
        Gson gson = new Gson();
        // The picker stores a count and one JSON entry per index, under keys ending in 0, 1, and
        // so on; a missing entry is skipped.
        int count = PreferencesUtil.getInt(this, "Tag", "gallery_video_info_number_key");
        for (int i = 0; i < count; i++) {
            String json = PreferencesUtil.getString(this, "Tag", "gallery_select_video_info_key" + i);
            if (json == null) {
                continue;
            }
            VideoItemInfo info = gson.fromJson(json, VideoItemInfo.class);
            VideoPart part;
            if (info.isVideo()) {
                // VideoDecoder is used as a MediaPlayerController, so both kinds go through the
                // same calls below; isReadIcon chooses which one is built.
                MediaPlayerController source = info.isReadIcon() ? new VideoDecoder() : new MediaPlayerController();
                // Sync is turned on only for screens at least 1080 px wide.
                source.setSyncEnabled(DisplayUtil.getScreenWidth(this) >= 1080);
                source.setPath(info.getPath());
                // A file with one frame or none gives no clip.
                if (source.getFrameCount() <= 1) {
                    continue;
                }
                // With no stored end (0 or less), the clip ends two frames below the frame count,
                // so 300 frames gives end 298. A negative start is clamped to 0.
                int end = info.getEndFrameIndex() > 0 ? info.getEndFrameIndex() : source.getFrameCount() - 2;
                part = new VideoPart(source, Math.max(info.getStartFrameIndex(), 0), end);
            } else {
                ImageVideoSource source = new ImageVideoSource();
                source.setPath(info.getPath());
                // An image that did not load is skipped.
                if (!source.isPrepared()) {
                    continue;
                }
                part = new ImageVideoPart(source);
                // Frame count for the photo's time. For example, 5 s with a 40 ms frame wait gives
                // 5000 / 40 = 125 frames.
                part.setFrameRange(0, (int) (photoSeconds * 1000 / part.getFrameWaitTime()));
            }
            parts.add(part);
        }
        return parts;
    }

    /**
     * Runs on the main thread with the loaded project or null. It may run twice, the second time
     * after the first layout of the time line.
     */
    private void initPlayer(final VideoProject project) {
        // The loading dialog is closed first, so it closes even when the screen is finishing or
        // nothing was loaded.
        dismissProcessDialog();
        // The user may have left while the project was loading.
        if (isFinishing()) {
            return;
        }
        // The time line places its rows by its height, so it is filled once it is laid out.
        if (!mainTracks.isLaidOut()) {
            mainTracks.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed before it calls again, so it runs only once.
                    mainTracks.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    initPlayer(project);
                }
            });
            return;
        }
        // An unreadable draft asks whether to delete it; a selection with nothing usable just
        // closes the screen.
        if (project == null) {
            if (projectType == PROJECT_TYPE_DRAFT) {
                showDraftBad();
            } else {
                finish();
            }
            return;
        }
        videoProject = project;
        playView.setVideoProject(videoProject);
        playView.setVideoPlayListener(new VideoPlayListener() {
            @Override
            public void updatePartAnims(VideoPart videoPart) {
                playView.updateVideoLocation();
            }

            @Override
            public void playTime(long time, String timeText) {
                // Playback progress moves the playhead, the time text and the time line, and the
                // top panel too when it is one that follows time.
                nowTime = time;
                showTime(time);
                mainTracks.setProgress(time);
                View panel = topPanel();
                if (panel instanceof SpeedView) {
                    ((SpeedView) panel).setProgress(time);
                } else if (panel instanceof EffectView) {
                    ((EffectView) panel).setProgress(time);
                } else if (panel instanceof EditMaterialView) {
                    ((EditMaterialView) panel).setProgress(time);
                }
            }

            @Override
            public void start() {
                setPlaying(true);
            }

            @Override
            public void resumePlay() {
                setPlaying(true);
            }

            @Override
            public void pause() {
                setPlaying(false);
            }

            @Override
            public void stop() {
                // At the end of playback the button shows play again before the preview's playBack
                // runs.
                setPlaying(false);
                playView.playBack();
            }
        });
        // Play and pause caused by touches on the preview keep the play button in step.
        playView.touchListener = new VideoPlayView.TouchListener() {
            @Override
            public void onShowReward() {
            }

            @Override
            public void onPause() {
                setPlaying(false);
                // a finger effect drawn over the preview goes on the effect tracks
                View panel = topPanel();
                // initData reloads the effects panel at the playhead. It is skipped while an
                // effect is held down, because itemUp finishes that one.
                if (panel instanceof EffectView && !((EffectView) panel).isDoLongClick()) {
                    ((EffectView) panel).initData(videoProject, nowTime);
                }
            }

            @Override
            public void onPlay() {
                setPlaying(true);
            }
        };
        playView.setWatermarkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CancelWatermarkDialog dialog = new CancelWatermarkDialog(EditVideoActivity.this, R.style.dialog);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the agree button shows the rewarded video, and either button closes
                        // the dialog.
                        if (v.getId() == R.id.txt_cancel_agree) {
                            rewardedHandler.showCancelWatermarkRewardedAd();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        playView.setStickerListener(new TouchStickerView.TouchStickerListener() {
            @Override
            public void onPlay() {
                setPlaying(true);
            }

            @Override
            public void onPause() {
                setPlaying(false);
            }

            @Override
            public void updateStickerTime() {
            }

            @Override
            public void selectSticker(VideoSticker sticker) {
                // A sticker tapped on the preview is also selected on its row, but only when the
                // material panel is on top.
                if (topPanel() == materialView && materialView != null) {
                    materialView.selectVideoSticker(sticker);
                }
            }

            @Override
            public void onClickEidt(AnimTextSticker sticker) {
                editText(sticker);
            }

            @Override
            public void onCloseEidt(VideoSticker sticker) {
                // With the material panel on top, the panel removes the sticker from its row.
                // Otherwise the sticker is removed from the preview directly and the draft is
                // saved.
                if (topPanel() == materialView && materialView != null) {
                    materialView.delPart(sticker);
                } else {
                    playView.delVideoSticker(sticker);
                    saveDraft();
                }
            }
        });
        mainTracks.setTracksListener(tracksListener);
        // Builds the rows from the project after the listener is set.
        mainTracks.iniTracks(videoProject);
        // Starts the time text at 0 of the project's length.
        showTime(0);
    }

    /**
     * Used by the main time line, and by panels that forward their scrubbing to it through
     * moveFrameNumber.
     */
    private final MultipleTracksView.TracksListener tracksListener = new MultipleTracksView.TracksListener() {
        @Override
        public void moveFrameNumber(int frameNumber) {
            // Dragging shows a frame without a real seek, and the playhead and time text follow
            // it.
            nowTime = videoProject.getTimeAtFrame(frameNumber);
            playView.setPreviewFrameNumber(frameNumber);
            showTime(nowTime);
        }

        @Override
        public void moveToTime(long newTime) {
            // A settled position does a real seek.
            seekTo(newTime);
        }

        @Override
        public void onClickTransition(VideoPart videoPart) {
            // Tapping a transition mark opens the transitions panel for that clip.
            pause();
            showTransitions(videoPart);
        }

        @Override
        public void onClickVideoPart(VideoPart videoPart) {
            pause();
            showPartBar(videoPart);
        }

        @Override
        public void onClickPart(Part part) {
            pause();
        }

        @Override
        public void onAddVideoClick() {
            pause();
            // Opens the picker with gallery_type_key 20. On RESULT_OK, onActivityResult appends
            // its selection to the end.
            Intent intent = new Intent(EditVideoActivity.this, VideoManageActivity.class);
            intent.putExtra("gallery_type_key", 20);
            startActivityForResult(intent, REQUEST_ADD_MEDIA);
        }

        @Override
        public void onCancelSelect() {
            // Deselecting drops the preview's sticker selection and closes every panel.
            playView.cancelSelectVideoSticker();
            closePanels();
        }

        @Override
        public void onPausePlay() {
            pause();
        }

        @Override
        public void changeCutEnable(boolean enable) {
            setCutEnable(enable);
        }

        @Override
        public void changePartTime(long newTime) {
            seekTo(newTime);
        }
    };

    /**
     * Seeks the player and moves the playhead and time text together. The time line follows
     * through playTime or through the caller.
     */
    private void seekTo(long time) {
        nowTime = time;
        playView.seekPlayTime(time);
        showTime(time);
    }

    private void showTime(long time) {
        // Shows the position over the total, both formatted by the project.
        timeText.setText(videoProject.formatTime(time) + " / " + videoProject.formatTime(videoProject.getDuration()));
    }

    private void setCutEnable(boolean enable) {
        splitButton.setEnabled(enable);
        // A disabled split button is dimmed to 30% opacity.
        splitButton.setAlpha(enable ? 1f : 0.3f);
    }

    /**
     * Only records the state and swaps the icon; it neither starts nor stops the preview.
     */
    private void setPlaying(boolean playing) {
        isPlaying = playing;
        playButton.setImageResource(playing ? R.mipmap.img_stop : R.mipmap.img_play);
    }

    public void play() {
        if (videoProject == null) {
            return;
        }
        // Playing closes every panel first, so no edit panel stays open during playback.
        closePanels();
        playView.play();
        setPlaying(true);
    }

    public void pause() {
        // pause does nothing until a project is loaded.
        if (videoProject == null) {
            return;
        }
        playView.pause();
        setPlaying(false);
    }

    private void onClickTop(View v) {
        int id = v.getId();
        // Back and help work even while loading, and every other button needs a project.
        if (id == R.id.btn_back) {
            onBackPressed();
            return;
        }
        if (id == R.id.btn_help) {
            startActivity(new Intent(this, TutotialActivity.class));
            return;
        }
        if (videoProject == null) {
            return;
        }
        if (id == R.id.btn_play) {
            if (isPlaying) {
                pause();
            } else {
                play();
            }
        } else if (id == R.id.btn_undo || id == R.id.btn_redo) {
            // Undo and redo stop playback and close the panels first, because the project's parts
            // are about to be replaced.
            pause();
            closePanels();
            ProjectDraftHolder.DraftOperateListener done = new ProjectDraftHolder.DraftOperateListener() {
                @Override
                public void draftOperateFinish() {
                    // The refresh rebuilds views, so it is posted to the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshProject();
                        }
                    });
                }
            };
            if (id == R.id.btn_undo) {
                ProjectDraftHolder.UndoOperation(videoProject, done);
            } else {
                // ReUndoOperation steps forward again, which is the redo.
                ProjectDraftHolder.ReUndoOperation(videoProject, done);
            }
        } else if (id == R.id.btn_export) {
            pause();
            // The quality dialog works on the project; its onExport gives back the project to
            // export.
            videoQualityDialog2 = new VideoQualityDialog2(this, videoProject, R.style.dialog);
            videoQualityDialog2.setExportListener(new VideoQualityDialog2.VideoQualityOnExportListener() {
                @Override
                public void onExport(VideoProject project) {
                    // the home screen's interstitial listener goes on with funcExportVideo
                    myVideoExport = project;
                    IntersAdCtr.showInterstitial(EditVideoActivity.this, "param_export_video");
                }
            });
            videoQualityDialog2.show();
        } else if (id == R.id.btn_split) {
            // Splits the clip under the playhead.
            splitAtPlayhead();
        } else if (id == R.id.btn_delete) {
            // Deletes the clip whose bar is open.
            deletePart(selectPart);
        }
    }

    /**
     * The export screen takes the project, and comes back to this draft.
     */
    void funcExportVideo(VideoProject project, VideoQualityDialog2 dialog) {
        // Closes the quality dialog if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The held project is cleared, so funcExportVideo acts on each choice once.
        myVideoExport = null;
        // ShareVideoActivity receives the project through its static field, not through the
        // intent.
        ShareVideoActivity.videoProject = project;
        startActivity(new Intent(this, ShareVideoActivity.class).putExtra("project_type_key", PROJECT_TYPE_DRAFT));
        // The editor closes and the share screen takes over.
        finish();
    }

    /**
     * The bottom menu's panels.
     */
    private void onClickBottom(View v) {
        // Every menu button stops playback and clears the panel stack before it opens its own
        // panel.
        pause();
        closePanels();
        int id = v.getId();
        if (id == R.id.btn_filter) {
            // null means the filters act on the clip at the playhead or on every clip.
            showFilters(null);
        } else if (id == R.id.btn_effects) {
            showEffects();
        } else if (id == R.id.btn_background) {
            showBackgrounds();
        } else if (id == R.id.btn_music) {
            showMaterial(StarVideoUMultipleTracksView.ViewType.MUSIC);
        } else if (id == R.id.btn_text) {
            showMaterial(StarVideoUMultipleTracksView.ViewType.TEXT);
        } else if (id == R.id.btn_sticker) {
            showMaterial(StarVideoUMultipleTracksView.ViewType.STICKER);
        }
    }

    /**
     * Music, text or stickers on their own rows of the time line; "+" adds one.
     */
    private void showMaterial(StarVideoUMultipleTracksView.ViewType type) {
        // A new panel is made on each open, and materialView points at it until closePanel clears
        // the field.
        materialView = new EditMaterialView(this);
        materialView.initView(type);
        materialView.setListener(new EditMaterialView.OnEditMusicListener() {
            @Override
            public void onBack() {
                // Leaving drops the sticker selection, rebuilds the main time line to match the
                // changed music and stickers, and saves.
                closePanel();
                playView.cancelSelectVideoSticker();
                refreshTracks();
                saveDraft();
            }

            @Override
            public void onDel(Part part) {
                // Music is removed from the project and stickers from the preview; any other part
                // is only saved.
                if (part instanceof MusicTrackPart) {
                    videoProject.removeMusicPart((MusicTrackPart) part);
                } else if (part instanceof VideoSticker) {
                    playView.delVideoSticker((VideoSticker) part);
                }
                saveDraft();
            }

            @Override
            public void onAdd(StarVideoUMultipleTracksView.ViewType viewType) {
                // The + button on the music row opens the music sources, on the text row a new
                // text, and on the sticker row the sticker picker.
                if (viewType == StarVideoUMultipleTracksView.ViewType.MUSIC) {
                    showMusicSources();
                } else if (viewType == StarVideoUMultipleTracksView.ViewType.TEXT) {
                    editText(null);
                } else {
                    showStickers();
                }
            }

            @Override
            public void onPausePlay() {
                pause();
            }

            @Override
            public void changeCutEnable(boolean isTrue) {
            }

            @Override
            public void moveFrameNumber(int f) {
                // Scrubbing in the panel goes through the same path as the main time line.
                tracksListener.moveFrameNumber(f);
            }

            @Override
            public void moveToTime(long t) {
                seekTo(t);
            }

            @Override
            public void onClickPart(Part part) {
                if (part instanceof VideoSticker) {
                    playView.onClickPart((VideoSticker) part);
                    playView.invalidate();
                }
            }

            @Override
            public void onEditText(Part part) {
                showTextStyle((AnimTextSticker) part);
            }

            @Override
            public void cancelSelect() {
                playView.cancelSelectVideoSticker();
            }

            @Override
            public void onAudioProgressChange(int progress) {
                // below the middle the clips' sound is lowered, above it the music's
                if (progress < 50) {
                    // Balance from 0 to 100, with both at full at 50. For example, 25 gives video
                    // 0.5 and music 1, 75 gives video 1 and music 0.5, and 100 mutes the music.
                    videoProject.setVideoVolume(progress / 50f);
                    videoProject.setMusicVolume(1);
                } else {
                    videoProject.setVideoVolume(1);
                    videoProject.setMusicVolume((100 - progress) / 50f);
                }
                // Lets the panel show the new balance.
                materialView.setShowVolumeProgress();
            }
        });
        // Shown at full height (0), and its data is loaded after it is added.
        showPanel(materialView, 0);
        materialView.initData(videoProject);
        materialView.setShowVolumeProgress();
    }

    private void showMusicSources() {
        final SelectMusicView musicView = new SelectMusicView(this);
        musicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Maps the tapped row to the screen that picks music; any other id gives null, and
                // the panel just closes.
                Class<?> source = id == R.id.layout_music_localmusic ? LocalSoundActivity.class
                        : id == R.id.layout_online_music ? OnlineSoundActivity.class
                        : id == R.id.layout_1 ? MusicFinderActivity.class : null;
                closePanel();
                if (source != null) {
                    // Both static results are cleared first, so onActivityResult cannot pick up a
                    // track from an earlier pick.
                    MusicFinderActivity.musicRes = null;
                    OnlineSoundActivity.musicRes = null;
                    startActivityForResult(new Intent(EditVideoActivity.this, source), REQUEST_MUSIC);
                }
            }
        });
        showPanel(musicView, 0);
    }

    /**
     * The picked track plays from the playhead, trimmed as it was picked.
     */
    private void addMusic(MusicRes res) {
        AudioSource2 source = new AudioSource2();
        // Opens the file to learn its length.
        source.open(res.getMusicNativePath());
        // A pick with no trim, where the end is not after the start, uses the whole track. For
        // example, start 0 and end 0 on a 180000 ms file gives 0 to 180000.
        long end = res.getEndTime() > res.getStartTime() ? res.getEndTime() : source.getDurationMs();
        AudioPart audioPart = new AudioPart(source, res.getStartTime(), end);
        // The music starts at the playhead unless that is within the last 500 ms, and then at 0.
        // For example, playhead 11800 on a 12000 ms project gives 0.
        long start = nowTime < videoProject.getDuration() - 500 ? nowTime : 0;
        // It ends when the trimmed length runs out or at the project's end, whichever comes first.
        // For example, start 4000 with 0 to 10000 trimmed on a 12000 ms project gives 4000 to
        // 12000.
        MusicTrackPart part = new MusicTrackPart(audioPart, start, Math.min(start + end - res.getStartTime(), videoProject.getDuration()));
        part.setMusicRes(res);
        videoProject.addMusicPart(part);
        // A row is added only while the material panel is on top; otherwise the track is only
        // added to the project.
        if (materialView != null && topPanel() == materialView) {
            materialView.addAudio(part);
        }
        saveDraft();
    }

    private void showStickers() {
        stickerSelectView = new StickerSelectView(this);
        stickerSelectView.setHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });
        stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                // A sticker that cannot be built, such as an unreadable GIF, leaves the picker
                // open.
                VideoSticker sticker = createSticker(res);
                if (sticker != null) {
                    closePanel();
                    addSticker(sticker);
                }
            }

            @Override
            public void onGiphySearchClick() {
                // The result comes back in onActivityResult, which refreshes the GIF tab.
                startActivityForResult(new Intent(EditVideoActivity.this, GiphyActivity.class), GiphyActivity.GIPHY_STICKER_RESULT);
            }

            @Override
            public void onItemAddClick() {
                // Any image can be picked, and it is cut out before it becomes a DIY sticker.
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_DIY_PHOTO);
            }

            @Override
            public void onItemDelBtnClick(int position) {
                stickerSelectView.removeDataDiySticker(position);
            }
        });
        showPanel(stickerSelectView, 0);
    }

    /**
     * An image, GIF or animated WebP sticker of the picked material.
     */
    private VideoSticker createSticker(WBRes res) {
        TouchVideoSticker sticker;
        if (res instanceof GifStickerRes) {
            String path = ((GifStickerRes) res).getGifPath();
            try {
                // A GIF that cannot be read gives null.
                sticker = new TouchGifVideoSticker(this, new GifDrawable(path));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            sticker.setSrcFilePath(path);
        } else if (res instanceof WebpStickerRes) {
            String path = ((WebpStickerRes) res).getWebpPath();
            sticker = new TouchWebpVideoSticker(this, path);
            sticker.setSrcFilePath(path);
        } else {
            // Any other resource is cast to an image sticker, so a different type throws
            // ClassCastException here.
            mobi.alriro.ffplayerlib.resource.ImgStickerRes imgRes = (mobi.alriro.ffplayerlib.resource.ImgStickerRes) res;
            sticker = new TouchVideoSticker(this);
            sticker.setStickerBmp(imgRes.getLocalImageBitmap());
            sticker.setSrcFilePath(imgRes.getImageFileName());
            sticker.setImageType(imgRes.getImageType());
        }
        return sticker;
    }

    /**
     * A new sticker or text starts at the playhead, on the preview and on its row: in the
     * preview's middle, at most half its shorter side, selected as a tap selects it.
     */
    private void addSticker(VideoSticker sticker) {
        // The canvas is the touch layer's size, so the position and scale below are in its pixels.
        sticker.setCanvasWidth(playView.getTouchStickerView().getWidth());
        sticker.setCanvasHeight(playView.getTouchStickerView().getHeight());
        // Same rule as for music: the sticker starts at the playhead, or at 0 when the playhead is
        // within the last 500 ms.
        sticker.setStartTime(nowTime < videoProject.getDuration() - 500 ? nowTime : 0);
        StickerShowState first = new StickerShowState();
        // Fits the sticker's longer side into half the canvas's shorter side and never enlarges.
        // For example, a 400x300 sticker on a 1080x1920 canvas gets min(1, 540/400) = 1, and a
        // 1200 px one gets 0.45.
        float scale = Math.min(1f, Math.min(sticker.getCanvasWidth(), sticker.getCanvasHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight()));
        first.matrix = new Matrix();
        first.matrix.setScale(scale, scale);
        first.startTime = sticker.getStartTime();
        first.first = true;
        sticker.addStickerLocat(first);
        ((TouchVideoSticker) sticker).addTouchPoint(sticker.getCanvasWidth() / 2f, sticker.getCanvasHeight() / 2f, sticker.getStartTime());
        // Both callers are reached from the material panel's + button, so materialView is open
        // here, below the picker or dialog.
        playView.addVideoSticker(sticker);
        materialView.addVideoSticker(sticker);
        materialView.firstShowAddVideoSticker(sticker);
        // Selects the new sticker as a tap on it would.
        playView.onClickPart(sticker);
        playView.invalidate();
        saveDraft();
    }

    /**
     * New text (sticker null) or the text of a sticker typed in again.
     */
    private void editText(final AnimTextSticker sticker) {
        final EditTextDialog dialog = new EditTextDialog(this, R.style.dialog);
        dialog.show();
        if (sticker != null) {
            dialog.setText(sticker.getCharSequence());
        }
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CharSequence text = dialog.getText();
                // Any button dismisses the dialog, but only Done with non-empty text changes
                // anything.
                if (v.getId() != R.id.btn_done || text == null || text.length() == 0) {
                    return;
                }
                if (sticker == null) {
                    AnimTextSticker textSticker = new AnimTextSticker(EditVideoActivity.this);
                    textSticker.setTextContext(text.toString(), null);
                    addSticker(textSticker);
                    // The style panel opens right after the text is added, on top of the material
                    // panel.
                    showTextStyle(textSticker);
                } else {
                    // An edited text keeps the class of its current animation.
                    sticker.setTextContext(text.toString(), sticker.getAnimText().getClass());
                    playView.invalidate();
                    saveDraft();
                }
            }
        });
    }

    /**
     * A text's animation, font, colours, alignment and shadow.
     */
    private void showTextStyle(final AnimTextSticker sticker) {
        final AnimTextStyleView styleView = new AnimTextStyleView(this, sticker, videoProject);
        styleView.setListener(new AnimTextStyleView.AnimTextStyleListener() {
            @Override
            public void onStartPreviewAnim(AnimTextSticker view, boolean islongClick, AnimTextRes res) {
                // Previewing an animation plays the text's own time span and then pauses.
                playView.setPreviewAnimText(view);
                playView.playLaterPause(view.getStartTime(), view.getEndTime(), null);
            }

            @Override
            public void onUpdateTextStyle() {
                playView.invalidate();
            }

            @Override
            public void onClickNum(String num) {
            }

            @Override
            public void onClickAnimt(String animName) {
            }

            @Override
            public void onBack() {
                // Leaving clears the preview text, frees the panel and saves.
                playView.setPreviewAnimText(null);
                styleView.release();
                closePanel();
                saveDraft();
            }

            @Override
            public void onClickKey() {
                editText(sticker);
            }
        });
        showPanel(styleView, 0);
    }

    /**
     * The filters of one clip (a photo's bar), or of the clip at the playhead or of every clip.
     * Tapping the chosen filter again opens its adjustments.
     */
    private void showFilters(final VideoPart onePart) {
        // With no clip given, the clip at the playhead is used, and its current filter type is
        // passed to the bar.
        final VideoPart part = onePart != null ? onePart : partAtPlayhead();
        final FilterBar bar = new FilterBar(this, videoProject.isUseVignette(), false, onePart != null,
                part.getVideoPartFilters().getFilterType());
        bar.setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
                saveDraft();
            }
        });
        bar.setFilterOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            // Starts at the adapter's current selection, so a first tap on the filter already
            // chosen opens its adjustments.
            private int lastPos = FilterAdapter.getSelectedPos();

            @Override
            public void itemClick(View view, int pos) {
                // A second tap on the same filter, other than entry 0, opens its adjustments
                // instead of setting it again.
                if (pos == lastPos && pos != 0) {
                    showFilterAdjust(part, bar.isSelectAllVideo());
                } else {
                    // With all clips selected, part null puts the filter on every clip.
                    setFilter(bar.isSelectAllVideo() ? null : part, pos);
                }
                lastPos = pos;
            }

            @Override
            public void onClickVignette(View v) {
            }
        });
        bar.setListener(new FilterBar.SelectAllListener() {
            @Override
            public void onSelectAllListener(boolean isSelectAll, int thisFilterId) {
                setFilter(isSelectAll ? null : part, thisFilterId);
            }
        });
        // 120 dp high, so the preview stays visible above it.
        showPanel(bar, 120);
    }

    /**
     * The filter at pos of the catalogue, on one clip or (part null) on every clip.
     */
    private void setFilter(VideoPart part, int pos) {
        // pos is taken as an index into FilterItemMananger's list.
        FilterRes res = (FilterRes) FilterItemMananger.getInstance(this).getRes(pos);
        for (VideoPart p : videoProject.getVideoParts()) {
            if (part == null || p == part) {
                p.getVideoPartFilters().setFilterType(res.getGpuFilterType());
                // Built again after the type changes, so the clip's filters use the new type.
                p.getVideoPartFilters().buildFilters();
            }
        }
        // The preview shows only the current clip's filter, so it is refreshed from that clip.
        showNowFilter();
    }

    private void showNowFilter() {
        VideoPart now = playView.getNowPart();
        if (now != null) {
            playView.setVideoFilter(now.getVideoPartFilters().getVideoFilter());
        }
    }

    private void showFilterAdjust(VideoPart part, boolean allParts) {
        FilterAdjustBarView adjustView = new FilterAdjustBarView(this, videoProject.isUseVignette());
        adjustView.iniFilterAdjust(videoProject, part, allParts);
        adjustView.setListener(new FilterAdjustBarView.FilterAdjustBarListener() {
            @Override
            public void onBack() {
                // Back closes without saving, and Done saves.
                closePanel();
            }

            @Override
            public void onDone() {
                closePanel();
                saveDraft();
            }

            @Override
            public void onUpdate() {
                // Each adjustment is shown on the current clip as soon as it changes.
                showNowFilter();
            }
        });
        showPanel(adjustView, 170);
    }

    /**
     * Holding an effect paints it over the time that plays while it is held.
     */
    private void showEffects() {
        final EffectView effectView = new EffectView(this);
        // Loaded at the playhead, and loaded again when the preview pauses (see touchListener).
        effectView.initData(videoProject, nowTime);
        effectView.setListener(new EffectView.EffectViewListener() {
            @Override
            public void changePartTime(long mppTime) {
                seekTo(mppTime);
            }

            @Override
            public void back() {
                // Leaving rebuilds the time line so that it shows the new effect spans.
                closePanel();
                refreshTracks();
                saveDraft();
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                tracksListener.moveFrameNumber(frameNumber);
            }

            @Override
            public void onPausePlay() {
                pause();
            }

            @Override
            public void refreshGPU() {
                playView.invalidate();
            }

            @Override
            public FramePart createFramePart(FramePart framePart) {
                // an undone frame was released: the one brought back is made again from its item
                EffectItemMananger manager = EffectItemMananger.getInstance(EditVideoActivity.this);
                for (int i = 0; i < manager.getCount(); i++) {
                    WBRes res = manager.getRes(i);
                    // Items are matched by frame file path, and no match gives null.
                    if (res instanceof FrameRes && ((FrameRes) res).getFramePath().equals(framePart.getPath())) {
                        return playView.createFramePart((FrameRes) res, framePart.getStartTime(), framePart.getEndTime());
                    }
                }
                return null;
            }
        });
        effectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public void itemLongClick(int position) {
                WBRes res = EffectItemMananger.getInstance(EditVideoActivity.this).getRes(position);
                Part part;
                // Finger effects are only armed here. Other touch animations, frames and filter
                // effects start a part at the playhead with start equal to end, and playback runs
                // while the item is held.
                if (res instanceof TouchAnimRes && isFingerEffect((TouchAnimRes) res)) {
                    // picked: a drag over the preview plays the video and draws it
                    playView.setTouchAnim(((TouchAnimRes) res).getaClass());
                    return;
                } else if (res instanceof TouchAnimRes) {
                    part = playView.startFrameAnim(((TouchAnimRes) res).getaClass());
                } else if (res instanceof FrameRes) {
                    FramePart framePart = playView.createFramePart((FrameRes) res, nowTime, nowTime);
                    // Frame parts are added to the project here, before the panel receives them.
                    videoProject.addFramePart(framePart);
                    part = framePart;
                } else {
                    part = playView.createEffectPart(((FilterRes) res).getGpuFilterType(), nowTime, nowTime);
                }
                effectView.setNowAddPart(part);
                effectView.setDoLongClick(true);
                effectView.itemLongClick();
                // Playback runs while the item is held.
                playView.play();
                setPlaying(true);
            }

            @Override
            public void itemUp(WBRes res) {
                // A release matters only after a long press has started a part.
                if (effectView.isDoLongClick()) {
                    pause();
                    if (res instanceof TouchAnimRes) {
                        // Ends the touch animation that startFrameAnim began.
                        playView.stopFrameAnim();
                    }
                    effectView.itemUp();
                    effectView.setDoLongClick(false);
                }
            }
        });
        showPanel(effectView, 0);
    }

    /**
     * The touch effects follow the finger; the frames (of the frame package) play on their own.
     */
    private static boolean isFingerEffect(TouchAnimRes res) {
        // Compares packages, so any animation class in AbsTouchAnimPart's package counts as a
        // finger effect.
        return res.getaClass().getPackage() == AbsTouchAnimPart.class.getPackage();
    }

    private void showBackgrounds() {
        BackgroundBar bar = new BackgroundBar(this);
        bar.setOnClik(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
                saveDraft();
            }
        });
        bar.setResListener(new OnClickResListener() {
            @Override
            public void onClick(WBRes res) {
                // The background applies to the preview at once and is saved when the bar closes.
                playView.changeBackground((BackgroundRes) res);
            }
        });
        showPanel(bar, 130);
    }

    /**
     * Walks the clips and subtracts each one's frame length. For example, with lengths 100, 50 and
     * 80 and global frame 130, 130 is not below 100, and the remaining 30 is below 50, so the
     * second clip is returned. A frame past the end gives null.
     */
    private VideoPart partAtPlayhead() {
        int frame = videoProject.getFrameIndexAtTime(nowTime);
        for (VideoPart part : videoProject.getVideoParts()) {
            if (frame < part.getFrameLength()) {
                return part;
            }
            frame -= part.getFrameLength();
        }
        return null;
    }

    private void splitAtPlayhead() {
        pause();
        VideoPart part = partAtPlayhead();
        // A split also needs the time line to allow a cut at this point.
        if (part == null || !mainTracks.isCutEnable()) {
            return;
        }
        // Frame within the clip. For example, global frame 130 minus start frame 100 gives 30.
        int frame = videoProject.getFrameIndexAtTime(nowTime) - partStartFrame(part);
        // Saved only when the split actually happened.
        if (mainTracks.splitVideoPart(part, frame)) {
            saveDraft();
        }
    }

    private void deletePart(VideoPart part) {
        // The last remaining clip cannot be deleted.
        if (part == null || videoProject.getVideoPartCount() <= 1) {
            return;
        }
        closePanels();
        mainTracks.delVideoPart(part);
        selectPart = null;
        afterPartsChanged();
    }

    private void copyPart(VideoPart part) {
        // The copy goes right after the original.
        mainTracks.addVideoPart(videoProject.indexOfVideoPart(part) + 1, part.clone());
        afterPartsChanged();
    }

    /**
     * After the clips change, the time line and the preview follow the project.
     */
    private void afterPartsChanged() {
        videoProject.updateTimeFormat();
        // A playhead past the new end goes back to 0.
        if (nowTime > videoProject.getDuration()) {
            nowTime = 0;
        }
        playView.updateVideoShowScale();
        // Seeks so that the preview and the time text show the changed project.
        seekTo(nowTime);
        saveDraft();
    }

    private void saveDraft() {
        // Each call adds a step to the draft, and undo and redo walk those steps.
        ProjectDraftHolder.SaveMementosToDraft(videoProject, null);
    }

    /**
     * After undo or redo the project holds new parts: the preview and the time line are built
     * again.
     */
    private void refreshProject() {
        videoProject.updateTimeFormat();
        playView.reInitialize();
        mainTracks.iniTracks(videoProject);
        // The playhead goes back to 0 after the rebuild.
        nowTime = 0;
        showTime(0);
    }

    private void refreshTracks() {
        // the selected clip's old track would be drawn over the new ones
        mainTracks.unSelectPart();
        mainTracks.iniTracks(videoProject);
        // Puts the rebuilt time line back at the playhead.
        mainTracks.setProgress(nowTime);
    }

    private View topPanel() {
        // null when no panel is open.
        return panels.isEmpty() ? null : panels.get(panels.size() - 1);
    }

    /**
     * Panels stack over the time line and the bottom menu; heightDp 0 covers both.
     */
    private void showPanel(View panel, int heightDp) {
        // Anchored to the bottom of panelLayout. A height such as 120 dp becomes 120 times the
        // screen density in px, and 0 means full height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                heightDp == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : DisplayUtil.dip2px(this, heightDp), Gravity.BOTTOM);
        panelLayout.addView(panel, params);
        panels.add(panel);
    }

    private void closePanel() {
        View panel = topPanel();
        if (panel == null) {
            return;
        }
        // Only the top panel is removed. Each kind then frees what it holds, and the material and
        // sticker fields are cleared so later callbacks do not reach a closed panel.
        panels.remove(panel);
        panelLayout.removeView(panel);
        if (panel instanceof PartPreviewView) {
            ((PartPreviewView) panel).release();
        } else if (panel instanceof TransitionsView) {
            ((TransitionsView) panel).release();
        } else if (panel instanceof EditMaterialView) {
            ((EditMaterialView) panel).release();
            materialView = null;
        } else if (panel instanceof EffectView) {
            ((EffectView) panel).release();
            // Disarms any finger effect when the effects panel closes.
            playView.setTouchAnim(null);
        } else if (panel instanceof StickerSelectView) {
            ((StickerSelectView) panel).dispose();
            stickerSelectView = null;
        }
        // With the stack empty no clip is selected, so delete hides and the time line drops its
        // selection.
        if (panels.isEmpty()) {
            selectPart = null;
            deleteButton.setVisibility(View.GONE);
            mainTracks.unSelectPart();
        }
    }

    private void closePanels() {
        // Pops one panel at a time, so each one is released in turn.
        while (!panels.isEmpty()) {
            closePanel();
        }
    }

    /**
     * A tapped clip gets the bar of its kind.
     */
    private void showPartBar(final VideoPart part) {
        // A new clip bar replaces whatever panels were open.
        closePanels();
        selectPart = part;
        // Delete shows only when more than one clip exists, the same rule deletePart checks.
        deleteButton.setVisibility(videoProject.getVideoPartCount() > 1 ? View.VISIBLE : View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPartBar(v, part);
            }
        };
        // Photos get the photo bar, which has the time and motion buttons, and other clips get the
        // video bar.
        if (part instanceof ImageVideoPart) {
            PhotoEditBottomView bar = new PhotoEditBottomView(this, false);
            bar.setOnClickListener(listener);
            showPanel(bar, 60);
        } else {
            VideoEditBottomView bar = new VideoEditBottomView(this);
            bar.setOnClickListener(listener);
            showPanel(bar, 60);
        }
    }

    private void onClickPartBar(View v, VideoPart part) {
        int id = v.getId();
        if (id == R.id.btn_hide) {
            closePanels();
        } else if (id == R.id.btn_copy) {
            copyPart(part);
        } else if (id == R.id.btn_trim) {
            showPartPreview(part);
        } else if (id == R.id.btn_speed) {
            showSpeed(part);
        } else if (id == R.id.btn_rotate) {
            showFrameCrop(part);
        } else if (id == R.id.btn_flip) {
            // Flip and mirror toggle at once, update the preview's scale, and save.
            part.setFlip(!part.isFlip());
            playView.updateVideoShowScale();
            saveDraft();
        } else if (id == R.id.btn_mirror) {
            part.setMirror(!part.isMirror());
            playView.updateVideoShowScale();
            saveDraft();
        } else if (id == R.id.btn_reversed) {
            showReverse(part);
        } else if (id == R.id.btn_mute) {
            // The project's video volume is toggled between 0 and 1, so this acts on all clips'
            // sound, not only on this clip.
            videoProject.setVideoVolume(videoProject.getVideoVolume() > 0 ? 0 : 1);
            refreshTracks();
            saveDraft();
        } else if (id == R.id.btn_time) {
            // Only the photo bar has this button, and the cast assumes the clip is a photo.
            showPhotoTime((ImageVideoPart) part);
        } else if (id == R.id.btn_anim) {
            showPhotoAnims(part);
        } else if (id == R.id.btn_filter) {
            showFilters(part);
        }
    }

    /**
     * Sum of the frame lengths before part. For example, lengths 100 and 50 give 150 for the third
     * clip, and a part not in the project gives the total.
     */
    private int partStartFrame(VideoPart part) {
        int frame = 0;
        for (VideoPart p : videoProject.getVideoParts()) {
            if (p == part) {
                break;
            }
            frame += p.getFrameLength();
        }
        return frame;
    }

    private void showPartPreview(final VideoPart part) {
        final PartPreviewView preview = new PartPreviewView(this);
        final int startFrame = partStartFrame(part);
        preview.setListener(new PartPreviewView.PartPreviewListener() {
            @Override
            public void close() {
                closePanel();
            }

            @Override
            public void split() {
                // A split puts the second half right after the clip and updates the transitions
                // before the time line is rebuilt.
                VideoPart second = preview.split();
                if (second != null) {
                    videoProject.addVideoPart(videoProject.indexOfVideoPart(part) + 1, second);
                    videoProject.updateTransitions();
                    refreshTracks();
                    afterPartsChanged();
                }
                closePanel();
            }

            @Override
            public void adjustDialSeek() {
            }

            @Override
            public void moveNowTime(String time) {
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                tracksListener.moveFrameNumber(frameNumber);
            }
        });
        showPanel(preview, 160);
        // Opens at the playhead's frame within the clip, clamped to 0 when the playhead is before
        // the clip.
        preview.setData(videoProject, part, Math.max(videoProject.getFrameIndexAtTime(nowTime) - startFrame, 0));
    }

    private void showSpeed(final VideoPart part) {
        SpeedView speedView = new SpeedView(this);
        speedView.setData(videoProject, part, playView.getNowPartFrameNumber());
        speedView.setListener(new SpeedView.SpeedViewListener() {
            @Override
            public void back() {
                closePanel();
                saveDraft();
            }

            @Override
            public void moveFrameNumber(int where) {
                tracksListener.moveFrameNumber(where);
            }

            @Override
            public void moveNowTime(String time) {
            }

            @Override
            public void adjustSpeed(float speed) {
                // A new speed changes the durations, so timing and tracks are updated and the
                // playhead jumps to the clip's start.
                videoProject.updateTimeFormat();
                mainTracks.updateMultipleTracks();
                seekTo(videoProject.getTimeAtFrame(partStartFrame(part)));
            }
        });
        showPanel(speedView, 100);
    }

    /**
     * Rotation about the three axes and the zoom, on the seek bar's 0..1000 scale.
     */
    private void showFrameCrop(final VideoPart part) {
        VideoFrameCropView cropView = new VideoFrameCropView(this, part);
        cropView.setOnFrameCropListener(new VideoFrameCropView.OnFrameCropListener() {
            @Override
            public void onBack() {
                closePanel();
                saveDraft();
            }

            @Override
            public void onClickRestore() {
                // Restore sets no rotation and 1x zoom.
                part.setRotateXCrop(0);
                part.setRotateYCrop(0);
                part.setRotateZCrop(0);
                part.setScaleCrop(1);
                playView.updateVideoLocation();
            }

            @Override
            public void rotateXProgress(int progress) {
                // Progress 0 to 1000 maps to -30 to 30 degrees. For example, 500 gives 0 and 750
                // gives 15.
                part.setRotateXCrop(progress / 1000f * 60f - 30f);
                playView.updateVideoLocation();
            }

            @Override
            public void rotateYProgress(int progress) {
                part.setRotateYCrop(progress / 1000f * 60f - 30f);
                playView.updateVideoLocation();
            }

            @Override
            public void rotateZProgress(int progress) {
                part.setRotateZCrop(progress / 1000f * 60f - 30f);
                playView.updateVideoLocation();
            }

            @Override
            public void scaleProgress(int progress) {
                // Zoom 0 to 1000 maps to 1x to 2x. For example, 250 gives 1.25.
                part.setScaleCrop(1f + progress / 1000f);
                playView.updateVideoLocation();
            }

            @Override
            public void onClickFilp() {
                // Unlike the clip bar's buttons, these toggles are saved only when the panel is
                // left.
                part.setFlip(!part.isFlip());
                playView.updateVideoShowScale();
            }

            @Override
            public void onClickMirror() {
                part.setMirror(!part.isMirror());
                playView.updateVideoShowScale();
            }
        });
        showPanel(cropView, 180);
    }

    private void showPhotoTime(ImageVideoPart part) {
        PhotoTimeAdjustView timeView = new PhotoTimeAdjustView(this);
        timeView.setData(videoProject, part);
        timeView.setBackListener(new PhotoTimeAdjustView.OnPhotoTimeBackListener() {
            @Override
            public void onPhotoTimeBack(boolean isAllDuration) {
                // Changed photo durations close every panel, then rebuild the transitions, the
                // tracks and the playhead.
                closePanels();
                videoProject.updateTransitions();
                refreshTracks();
                afterPartsChanged();
            }
        });
        showPanel(timeView, 140);
    }

    /**
     * A photo's motion, for it or for every photo.
     */
    private void showPhotoAnims(VideoPart part) {
        final PhotoAnimsView animsView = new PhotoAnimsView(this, part, videoProject);
        animsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
                saveDraft();
            }
        });
        animsView.setListener(new PhotoAnimsAdapter.PhotoAnimsAdapterListener() {
            @Override
            public void onSelectAnim(VideoAnimRes res) {
                for (VideoPart p : videoProject.getVideoParts()) {
                    // Applied to the chosen clip and, with select all, to every photo.
                    if (p == animsView.getVideoPart() || (animsView.isSelectAll() && p instanceof ImageVideoPart)) {
                        // The resource name must match a VideoAnimBuilderType constant, otherwise
                        // valueOf throws.
                        VideoAnimBuilder builder = VideoAnimBuilder.CreateAnimBuilderByType(VideoAnimBuilderType.valueOf(res.getName()));
                        p.setVideoAnimBuilder(builder);
                        // A null builder, meaning no motion, resets the zoom and offsets instead.
                        if (builder != null) {
                            builder.builder(p);
                        } else {
                            p.setScaleCrop(1);
                            p.setTranslateXCrop(0);
                            p.setTranslateYCrop(0);
                        }
                    }
                }
                playView.updateVideoLocation();
            }
        });
        showPanel(animsView, 140);
    }

    private void showReverse(final VideoPart part) {
        ReverseDialog dialog = new ReverseDialog(this, R.style.dialog);
        dialog.prepare(videoProject, part, new ReverseDialog.ReverseDialogListener() {
            @Override
            public void finish(String savePath) {
                MediaPlayerController source = new MediaPlayerController();
                source.setPath(savePath);
                // The reversed file replaces the clip's source, and the whole file is used up to
                // two frames below its count, as in readSelection.
                part.replaceVideoSource(source);
                part.setFrameRange(0, source.getFrameCount() - 2);
                refreshTracks();
                afterPartsChanged();
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
    }

    private void showTransitions(final VideoPart part) {
        closePanels();
        final TransitionsView transitionsView = new TransitionsView(this, part, videoProject);
        transitionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanels();
            }
        });
        transitionsView.setListener(new TransitionsView.TransitionsViewListener() {
            @Override
            public void changeTrans(TransRes transRes) {
                // A locked transition is not applied and goes to showLocked instead.
                if (transRes.getBuyMaterial() != null && transRes.getBuyMaterial().isLook()) {
                    showLocked(transRes, transitionsView);
                    return;
                }
                playView.checkAndChangeFromTexture();
                playView.startPreviewTransitions(part, null);
                refreshTracks();
                saveDraft();
            }
        });
        showPanel(transitionsView, 100);
    }

    /**
     * Locked material is offered for a rewarded video; while it stays locked it is taken off
     * again.
     */
    private void showLocked(final TransRes res, final TransitionsView transitionsView) {
        final WatchAdDialog dialog = new WatchAdDialog(this, R.style.dialog, res);
        dialog.setWatchAdlister(new WatchAdDialog.WatchAdinterface() {
            @Override
            public void onClickWatchAd() {
                Toast.makeText(EditVideoActivity.this, R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onClickCancelAd() {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // On any dismissal, a transition that is still locked is taken off again and the
                // tracks are redrawn.
                if (res.getBuyMaterial().isLook()) {
                    transitionsView.cancelTransition();
                    refreshTracks();
                }
            }
        });
        dialog.show();
    }

    private void showDraftBad() {
        final DraftBadDialog dialog = new DraftBadDialog(this);
        dialog.show();
        dialog.setTitleContext(getString(R.string.editor_draft_bad));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                // OK deletes the damaged draft through both the draft and the manager, and either
                // button closes the editor.
                if (v.getId() == R.id.btn_exit_ok && draft != null) {
                    draft.delProjectDraft();
                    ProjectDraftManager.getInstance().delProjectDraft(draft);
                }
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Saving keeps the draft as it is now. Not saving drops a new draft, and takes an opened
     * draft back to the step it was opened at.
     */
    private void showExit() {
        final ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == R.id.btn_exit_cancel) {
                    ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
                    // A new project's draft is deleted; an opened draft gets the step it was
                    // opened at pushed back as its latest.
                    if (projectType != PROJECT_TYPE_DRAFT) {
                        draft.delProjectDraft();
                        ProjectDraftManager.getInstance().delProjectDraft(draft);
                    } else {
                        draft.pushMemento(draft.findMementoByIndex(openedDraftIndex));
                    }
                } else {
                    // a panel closed by Back saved nothing yet
                    saveDraft();
                }
                // The editor closes after either choice.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the top panel, one per press. With no panel open it asks about saving, or
        // just closes when nothing is loaded.
        if (!panels.isEmpty()) {
            closePanel();
        } else if (videoProject == null) {
            finish();
        } else {
            pause();
            showExit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC && videoProject != null) {
            // Music comes from whichever picker set its static field, and the finder's track wins
            // if both are set.
            MusicRes res = MusicFinderActivity.musicRes != null ? MusicFinderActivity.musicRes : OnlineSoundActivity.musicRes;
            // A track without a file path is ignored.
            if (res != null && res.getMusicNativePath() != null) {
                addMusic(res);
            }
        } else if (requestCode == GiphyActivity.GIPHY_STICKER_RESULT && stickerSelectView != null) {
            // the GIF picked there was saved in the GIF folder, which the GIF tab lists
            GiphyAssetsManager.getInstance(this).initListFromNative();
            // Shows the newly saved GIF in the picker.
            stickerSelectView.addDataGiphySticker();
        } else if (requestCode == REQUEST_DIY_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // the picked photo is cut out into a sticker of the DIY tab
            startActivityForResult(new Intent(this, CutoutActivity.class).putExtra("uri", data.getData().toString()), CutoutActivity.DIY_STICKER_RESULT);
        } else if (requestCode == CutoutActivity.DIY_STICKER_RESULT && resultCode == CutoutActivity.DIY_STICKER_RESULT && stickerSelectView != null) {
            // Shows the new cut-out in the DIY tab.
            stickerSelectView.addDataDiySticker();
        }
        // Checked separately from the chain above. New picker items are appended at the end, with
        // photos using the intent's photo time.
        if (requestCode == REQUEST_ADD_MEDIA && resultCode == RESULT_OK && videoProject != null) {
            for (VideoPart part : readSelection(getIntent().getIntExtra("video_time", 5))) {
                mainTracks.addVideoPart(videoProject.getVideoPartCount(), part);
            }
            afterPartsChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the lifecycle on to the ad handler.
        rewardedHandler.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedHandler.onPause();
        // Leaving the screen pauses playback.
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer editor may already have replaced instance.
        if (instance == this) {
            instance = null;
        }
        // Drops pending posts such as a late initPlayer or undo refresh.
        handler.removeCallbacksAndMessages(null);
        rewardedHandler.onDestroy();
        // The player and the tracks were set up only when a project was loaded.
        if (videoProject != null) {
            playView.stop();
            playView.release();
            mainTracks.release();
        }
    }
}
