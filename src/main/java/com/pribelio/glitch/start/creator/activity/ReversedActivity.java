/*
 * Lets the user preview one video played backwards in a chosen arrangement, pick its audio and
 * export it. onCreate reads a single VideoItemInfo from preferences. The first onResume sizes the
 * layout and calls runLoad, which builds a VideoProject on a worker thread and posts back to the
 * main thread to bind it to the VideoPlayView and sync the mode buttons. The mode buttons, the
 * original-audio toggle and the music picker all change the shared volatile videoProject, and
 * showReverseModel and changeMusic keep the button states and the project's audio settings in
 * step. Export passes the project to ShareVideoActivity through a static field and closes this
 * screen.
 */
package com.pribelio.glitch.start.creator.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obmedex.proads.onlinemusic.OnlineSoundActivity;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.view.VideoPlayView;
import com.pribelio.glitch.start.creator.widgets.CancelWatermarkDialog;
import com.pribelio.glitch.start.creator.widgets.VideoQualityDialog2;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class ReversedActivity extends FragmentActivityTemplate{
    /**
     * True until the first onResume has sized the views and started loading; later resumes only
     * restore GPU resources.
     */
    private boolean isCreate = true;
    private VideoPlayView playView;
    private List<VideoItemInfo> selectPaths;
    /**
     * Volatile because runLoad's worker thread assigns it while UI callbacks read it; initPlayer
     * also locks on it.
     */
    private volatile VideoProject videoProject;
    private MusicRes musicRes;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so runnables posted from the loader thread run on the UI thread.
     */
    private Handler handler = new Handler();
    private View RButton,ROButton,ORButton,OAButton,addMusicButton;
    private TextView musicTxt;
    private View exportButton;
    private ImageView playImage;
    private boolean isPlay  = true;
    private PowerManager.WakeLock wakeLock;
    /**
     * Makes onStart create the rewarded-ad handler only once per activity instance.
     */
    private boolean iscreateAD=true;
    /**
     * Stays null until onStart creates it, so every use checks for null first.
     */
    private RewardedHandler rewardedHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("activity_reverse"));
        // For Arabic, the next-arrow and back icons are redrawn mirrored.
        if (SysConfig.isArabic){
            setBtnNext();
            setScaleBack();
        }
        selectPaths = new  ArrayList<VideoItemInfo>();
        Gson gson= new Gson();
        // A missing key leaves selectPaths empty, and the check below then closes the screen
        // before any view setup.
        String info= PreferencesUtil.getString(this,"Tag","add_one_video_info_key");
        if (info!=null){
            VideoItemInfo videoItemInfo=gson.fromJson(info,VideoItemInfo.class);
            selectPaths.add(videoItemInfo);
        }
        if(selectPaths.size() == 0) {
            finish();
            return;
        }
        iniView();
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Created here but acquired in onResume and released in onPause, so the screen stays on
        // only while this activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }

    private void iniView(){
        playView = (VideoPlayView) findViewById(IdController.getIntid("video_play_view"));
        playImage= (ImageView) findViewById(IdController.getIntid("btn_play"));
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        RButton = findViewById(IdController.getIntid("btn_reversed"));
        ROButton = findViewById(IdController.getIntid("btn_reversed_original"));
        ORButton = findViewById(IdController.getIntid("btn_original_reversed"));
        OAButton = findViewById(IdController.getIntid("original_audio_ll"));
        addMusicButton = findViewById(IdController.getIntid("btn_add_music"));
        exportButton= findViewById(IdController.getIntid("btn_export"));
        musicTxt = (TextView) findViewById(IdController.getIntid("reverse_txt"));

        RButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each mode button writes its ReverseType into the project, then showReverseModel
                // moves the selection highlight and reapplies the audio setting through
                // changeMusic.
                videoProject.setReverseMode(VideoReverse.ReverseType.REVERSE);
                showReverseModel();
            }
        });
        ROButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setReverseMode(VideoReverse.ReverseType.REVERSE_ORIGINAL);
                showReverseModel();
            }
        });
        ORButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setReverseMode(VideoReverse.ReverseType.ORIGINAL_REVERSE);
                showReverseModel();
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The export dialog is offered only after runLoad has published a project.
                if (videoProject!=null){
                    pause();
                    final VideoQualityDialog2 dialog = new VideoQualityDialog2(ReversedActivity.this,videoProject, IdController.getIntstyle("dialog"));
                    dialog.setExportListener(new VideoQualityDialog2.VideoQualityOnExportListener() {
                        @Override
                        public void onExport(VideoProject project) {
                            dialog.dismiss();
                            // The project is handed over through a static field rather than the
                            // intent; finishing removes this editor from the back stack.
                            ShareVideoActivity.videoProject = project;
                            Intent intent = new Intent(ReversedActivity.this, ShareVideoActivity.class);
                            intent.putExtra(ShareVideoActivity.CODING_TYPE_KEY, ShareVideoActivity.CODING_TYPE_REVERSE);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // Toggles original sound, deselects music and drops any music parts; changeMusic then sets
        // the audio type to the switch's state.
        OAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMusicButton.setSelected(false);
                // Flips the original-audio selection, so a second tap switches original sound off
                // and changeMusic then sets the type to NONE.
                OAButton.setSelected(OAButton.isSelected()?false:true);
                musicTxt.setText("");
                musicRes = null;
                changeMusic();
            }
        });
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the value onActivityResult checks. The picker receives the
                // project duration so it can fit the clip to the video.
                Intent intent = new Intent(ReversedActivity.this, OnlineSoundActivity.class);
                intent.putExtra("video_time", videoProject.getDuration());
                startActivityForResult(intent, 1);
                // The selection changes now, before any result comes back.
                addMusicButton.setSelected(true);
                OAButton.setSelected(false);
            }
        });
        findViewById(IdController.getIntid("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Original audio starts selected, so the first changeMusic call sets the REVERSE audio
        // type.
        OAButton.setSelected(true);
    }

    /**
     * Called on the main thread from runLoad's posted runnable, after the worker has filled the
     * project with parts.
     */
    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        synchronized (videoProject) {
            if (videoProject != null) {
                if (playView == null) {
                    finish();
                    return;
                }
                if (videoProject.getVideoPartCount() == 0) {
                    return;
                }
                // A missing scale falls back to the rate of the first part's video source.
                if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0) {
                    videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getRate());
                }
                BackgroundRes bg;
                // Low-end phones get a plain black background instead of the blurred one.
                if (VideoApplication.isLowPhone) {
                    ColorBackgroundRes r = new ColorBackgroundRes();
                    r.setColor(Color.BLACK);
                    bg=r;
                } else {
                    bg = new BlurBackgroundRes();
                }
                videoProject.setBackground(bg);
                playView.setVideoProject(videoProject);
                playView.setVideoPlayListener(new VideoPlayListener() {
                    @Override
                    public void stop() {
                        // playView is nulled in onDestroy, so the stop callback checks it before
                        // calling playBack.
                        if(playView!=null){
                            playView.playBack();
                        }
                    }
                });
                playView.setWatermarkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CancelWatermarkDialog dialog = new CancelWatermarkDialog(ReversedActivity.this, IdController.getIntstyle("dialog"));
                        dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the rewarded handler exists, agreeing shows a rewarded ad,
                                // and the watermark is removed later by the handler's
                                // cancelWatermark callback. Otherwise it is removed at once.
                                if (v.getId() == IdController.getIntid("txt_cancel_agree")) {
                                    if (rewardedHandler!=null) {
                                        rewardedHandler.showCancelWatermarkRewardedAd();
                                    }else {
                                        playView.cancelWatermark();
                                    }
                                    if(dialog!=null&&dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                } else if (v.getId() == IdController.getIntid("txt_cancel_break")) {
                                    dialog.dismiss();
                                }
                                if(dialog!=null&&dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();

                    }
                });
            } else {
                finish();
            }
        }
    }
    /**
     * Adds one part to videoProject, creating the project only if none exists; runLoad publishes
     * one first, so normally the parts join that project.
     */
    private VideoPart loadVideo(VideoItemInfo videoItemInfo) {
        if (videoProject == null) {
            videoProject = new VideoProject();
        }
        MediaPlayerController mdp;
        // isReadIcon chooses a VideoDecoder over a plain MediaPlayerController for the source.
        if(videoItemInfo.isReadIcon()) {
            mdp = new VideoDecoder();
        } else {
            mdp = new MediaPlayerController();
        }
        // Sync is turned on only for screens at least 1080 px wide.
        mdp.setSyncEnabled(DisplayUtil.getScreenWidth(this)>=1080);
        mdp.setPath(videoItemInfo.getPath());
        // The part runs from frame 0 to frameCount − 2; a 300-frame clip gives frames 0 to 298.
        VideoPart videoPart = new VideoPart(mdp,0, mdp.getFrameCount() - 2);

        // Reads the volatile field once, so a null set by onDestroy between the check and the call
        // cannot cause a crash.
        VideoProject project = videoProject;
        if(project != null) {
            project.addVideoPart(videoPart);
        }

        return videoPart;
    }

    /**
     * Loads video on a background thread so decoder setup stays off the UI thread, then passes UI
     * work back through handler.
     */
    private void runLoad(){
        new Thread(){
            public void run() {
                final VideoProject project = new VideoProject();
                project.setReverseMode(VideoReverse.ReverseType.REVERSE);
                // Published before loading so that loadVideo adds its parts to this same project.
                videoProject = project;
                if (selectPaths == null) {
                    return;
                }
                for(VideoItemInfo info : selectPaths) {
                    loadVideo(info);
                }
                // If onDestroy or another load replaced the field meanwhile, this stale project is
                // dropped without touching the UI.
                if (videoProject != project) {
                    return;
                }
                project.updateTimeFormat();
                if (project.getVideoPartCount() == 0) {
                    return;
                }
                // Binds the player first. Dismissing the progress dialog and syncing the mode
                // buttons come 70 ms later.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                showReverseModel();
                            }
                        },70);
                    }
                });
                int count = selectPaths.size();
                long duration = project.getDuration();
            }
        }.start();
    }

    private void setBtnNext() {
        ImageView music_next=findViewById(IdController.getIntid("music_next"));
        // The bitmap is drawn mirrored. setScale(-1,1) flips x around 0 and postTranslate shifts
        // it back into bounds: at width 100, x = 10 maps to −10, then to 90.
        Bitmap b=BitmapFactory.decodeResource(getResources(), IdController.getIntmipmap("img_reversed_addmusic"));
        Bitmap bitmap= Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
        Canvas c=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        Matrix matrix=new Matrix();
        matrix.setScale(-1,1);
        matrix.postTranslate(b.getWidth(),0);
        c.drawBitmap(b,matrix,paint);
        music_next.setImageBitmap(bitmap);
    }
    /**
     * Mirrors the back icon with the same flip-and-shift matrix as setBtnNext.
     */
    private void setScaleBack() {
        ImageView btn_set_back=findViewById(IdController.getIntid("reversed_back"));
        Bitmap b=BitmapFactory.decodeResource(getResources(),IdController.getIntmipmap("img_back"));
        Bitmap bitmap=Bitmap.createBitmap(b.getWidth(),b.getHeight(),b.getConfig());
        Canvas c=new Canvas(bitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        Matrix matrix=new Matrix();
        matrix.setScale(-1,1);
        matrix.postTranslate(b.getWidth(),0);
        c.drawBitmap(b,matrix,paint);
        btn_set_back.setImageBitmap(bitmap);
    }

    public void changeMusic(){
        // With music chosen, the type becomes ADD_MUSIC. The track is clipped to the chosen start
        // and end times and placed from 0 to the project duration. Clearing the list before adding
        // keeps exactly one music part.
        if(videoProject != null && musicRes != null) {
            videoProject.setReverseType(VideoReverse.ReverseMode.ADD_MUSIC);
            AudioSource2 audioSource=new AudioSource2();
            audioSource.open(musicRes.getMusicNativePath());
            AudioPart audioPart = new AudioPart(audioSource,musicRes.getStartTime(),musicRes.getEndTime());
            MusicTrackPart musicPart = new MusicTrackPart(audioPart,0,videoProject.getDuration());
            musicPart.setMusicRes(musicRes);
            videoProject.getMusicParts().clear();
            videoProject.addMusicPart(musicPart);
            musicTxt.setText(musicRes.getMusicName());
        } else {
            // Without music, the type is REVERSE while original audio is selected and NONE
            // otherwise, and any music parts are removed.
            videoProject.setReverseType(OAButton.isSelected()?VideoReverse.ReverseMode.REVERSE:VideoReverse.ReverseMode.NONE);
            videoProject.getMusicParts().clear();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result comes from the music picker. The chosen track is read from the picker's
        // static field, not from the intent; a null intent leaves the audio unchanged.
        if(requestCode == 1) {
            if(data != null) {
                musicRes = OnlineSoundActivity.musicRes;
                changeMusic();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(rewardedHandler!=null){
            rewardedHandler.onDestroy();
        }
        // Stopping and then nulling the view and project makes the null checks in callbacks and
        // runLoad's identity check see the screen as gone.
        if (playView != null) {
            playView.stop();
        }
        playView = null;
        videoProject = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(rewardedHandler!=null){
            rewardedHandler.onResume();
        }
        // On the first resume, the bottom bar gets 47% of the screen height and the player gets
        // the rest minus 50 dp. On a 2000 px screen at density 3, that is a 940 px bar and a 2000
        // − 940 − 150 = 910 px player.
        if (isCreate) {
            View bottomBar = findViewById(IdController.getIntid("bottom_bar_rl"));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            lp.height = Math.round(DisplayUtil.getScreenHeight(this) * 0.47f);
            bottomBar.setLayoutParams(lp);

            playView.setVisibility(View.VISIBLE);
            playView.getLayoutParams().width = DisplayUtil.getScreenWidth(this);
            playView.getLayoutParams().height = DisplayUtil.getScreenHeight(this) - lp.height - DisplayUtil.dip2px(this,50);
            playView.setLayoutParams(playView.getLayoutParams());
            runLoad();
            isCreate = false;
        }else {
            // Rebuilds the GPU resources that onPause released.
            playView.refactorGPUResource();
        }
        // Paired with the release in onPause.
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(rewardedHandler!=null){
            rewardedHandler.onPause();
        }
        // Pausing also swaps the play button back to its play state before the GPU resources are
        // released.
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (iscreateAD){
            iscreateAD=false;
            loadAdmobRewardedAD();
        }
    }

    /**
     * The button's icon and click listener are swapped on each call, so a single button alternates
     * between pause and play.
     */
    public void pause(){
        isPlay=false;
        if (playView != null) {
            playView.pause();
        }
        //播放 暂停还是不会切换选中状态的
        playImage.setImageResource(IdController.getIntmipmap("img_play"));
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

    }
    /**
     * Mirrors pause: sets the stop icon and rewires the button to pause.
     */
    public void play(){
        isPlay=true;
        if (playView != null) {
            playView.play();
        }
        if (playImage !=null){
            playImage.setImageResource(IdController.getIntmipmap("img_stop"));
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }
    /**
     * Highlights only the button for the project's current mode. Any other mode leaves the
     * highlights as they are, and the audio is always reapplied at the end.
     */
    public void showReverseModel() {
        if (videoProject == null) return;
        VideoReverse.ReverseType mode = videoProject.getReverseMode();
        if (mode == VideoReverse.ReverseType.REVERSE) {
            RButton.setSelected(true);
            ORButton.setSelected(false);
            ROButton.setSelected(false);
        }else if(mode == VideoReverse.ReverseType.ORIGINAL_REVERSE){
            ORButton.setSelected(true);
            RButton.setSelected(false);
            ROButton.setSelected(false);
        }else if(mode == VideoReverse.ReverseType.REVERSE_ORIGINAL){
            ROButton.setSelected(true);
            RButton.setSelected(false);
            ORButton.setSelected(false);
        }
        changeMusic();
    }
    private void loadAdmobRewardedAD() {
        // Of the listener callbacks, only cancelWatermark acts: it shows a toast and removes the
        // watermark from the preview.
        rewardedHandler=new RewardedHandler(this, new RewardedHandler.RewardedHandlerListener() {
            @Override
            public void buy(BuyMaterial buyMaterial) {

            }

            @Override
            public void cancelBuy(BuyMaterial buyMaterial) {

            }

            @Override
            public void onClickRight() {

            }

            @Override
            public void cancelWatermark() {
                Toast.makeText(ReversedActivity.this, IdController.getIntstring("watermarks_have_been_removed"),Toast.LENGTH_SHORT).show();
                if (playView!=null){
                    playView.cancelWatermark();
                }
            }
        },"YOUR_ADMOB_AD_UNIT_ID_1","YOUR_FACEBOOK_PLACEMENT_ID","YOUR_ADMOB_AD_UNIT_ID_2");
        try {
            // Checks whether the Tencent ad class is on the classpath. If present, that ad loads
            // into the root layout; otherwise ClassNotFoundException falls back to the standard
            // rewarded ad.
            Class.forName("nobo.svideop.tencentad.advertisement.TencentTableScreenAD");
            rewardedHandler.loadTencentdAD(findViewById(IdController.getIntid("root_layout")));
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            rewardedHandler.loadRewardedAD();
        }
    }
}
