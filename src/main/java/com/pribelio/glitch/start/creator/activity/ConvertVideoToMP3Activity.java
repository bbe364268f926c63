/*
 * Lets the user pick an audio quality for one video and then hands that video off for audio
 * export. onCreate reads the clip from preferences. The first onResume sizes the bottom bar and
 * calls runLoad, which builds a VideoProject on a background thread. runLoad then posts back to
 * the main thread to set isLoaded and attach the project to the play view in initPlayer. The three
 * quality buttons set the project's audio bitrate. Export passes the project through
 * ShareVideoActivity's static field, starts creating an audio file named after the source file,
 * and opens that screen.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.view.VideoPlayView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class ConvertVideoToMP3Activity extends FragmentActivity {
    private View highButton;
    private View mediumButton;
    private View lowButton;
    private View exportButton;
    private VideoProject videoProject;
    private List<VideoItemInfo> selectPaths;
    private VideoPlayView playView;
    private ImageView playImage;
    /**
     * Created with the activity on the main thread, so the Runnables that runLoad posts run there.
     */
    private Handler handler=new Handler();
    /**
     * True until the first onResume, so the layout sizing and the load happen once, not on every
     * return to this screen.
     */
    private boolean isCreate=true;
    private boolean isPlay = true;
    /**
     * Set on the main thread only after runLoad has built a project with at least one part; until
     * then the export button does nothing.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomp3);

        selectPaths=new ArrayList<>();

        Gson mGson=new Gson();
        // The video to convert comes from a Gson-serialised VideoItemInfo in preferences, not from
        // the intent: the one last chosen in the gallery. If nothing is stored, the screen closes,
        // as the speed and reverse screens do.
        String add_one_video_info_last = PreferencesUtil.getString(this, "Tag", "add_one_video_info_key");
        if(add_one_video_info_last!=null){
            selectPaths.add(mGson.fromJson(add_one_video_info_last,VideoItemInfo.class));
        }
        if (selectPaths.size() == 0) {
            finish();
            return;
        }

        // Runs only when a clip was found; the load itself waits for onResume.
        iniView();
    }

    private void iniView() {
        playView= (VideoPlayView) findViewById(IdController.getIntid("video_play_view"));
        playImage= (ImageView) findViewById(IdController.getIntid("btn_play"));
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        lowButton= findViewById(IdController.getIntid("btn_low"));
        mediumButton= findViewById(IdController.getIntid("btn_medium"));
        highButton=findViewById(IdController.getIntid("btn_high"));
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three buttons give 128000, 192000 and 320000; runLoad also sets 192000,
                // which matches the medium button selected in iniView.
                videoProject.setAudioBitrate(128000);
                showButton(lowButton);
            }
        });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoProject.setAudioBitrate(192000);
                showButton(mediumButton);
            }
        });
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoProject.setAudioBitrate(320000);
                showButton(highButton);
            }
        });
        exportButton=findViewById(IdController.getIntid("btn_export"));
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks matter: the loader thread assigns videoProject before any part is
                // added, but sets isLoaded only after parts exist.
                if(videoProject != null && isLoaded) {
                    // ShareVideoActivity reads the project from this static field; the intent
                    // carries only the coding type.
                    ShareVideoActivity.videoProject = videoProject;
                    String outPutfileName = selectPaths.get(0).getName();
                    // Strips only the last extension: "clip.final.mp4" gives "clip.final", and a
                    // name with no dot is kept whole.
                    int dotIndex = outPutfileName.lastIndexOf(".");
                    final String start_name = dotIndex < 0 ? outPutfileName : outPutfileName.substring(0, dotIndex);
                    videoProject.createAudioFile(start_name);
                    Intent intent = new Intent(ConvertVideoToMP3Activity.this, ShareVideoActivity.class);
                    intent.putExtra("coding_type_key", 3);
                    startActivity(intent);
                    finish();
                }
            }
        });
        View btnBack= findViewById(IdController.getIntid("btn_back"));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Medium starts selected, to match the 192000 that runLoad sets.
        showButton(mediumButton);
    }

    private void initPlayer() {
        // Reads the field once into a local, so the lock is taken on one object even if the field
        // is reassigned; with no project yet, nothing happens.
        VideoProject project = videoProject;
        if(project==null)return;
        synchronized (project) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if (videoProject.getVideoPartCount() == 0) {
                return;
            }

            // A project with no scale set takes the rate of its first part's source.
            if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0) {
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getRate());
            }
            // Low-end phones get a plain opaque black background instead of the blurred one.
            boolean isLow = VideoApplication.isLowPhone;
            BackgroundRes bg = null;
            if (isLow) {
                bg = new ColorBackgroundRes();
                ((ColorBackgroundRes) bg).setColor(0xff000000);
            } else {
                bg = new BlurBackgroundRes();
            }

            videoProject.setBackground(bg);
            playView.setVideoProject(videoProject);
            // When the view reports that playback stopped, playBack is called on it.
            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void stop() {
                    if (playView != null)
                        playView.playBack();
                }
            });
        }
    }

    private VideoPart loadVideo(VideoItemInfo info){
        // Creates the project if needed, though runLoad assigns a new one before each call.
        if(videoProject==null){
            videoProject=new VideoProject();
        }
        MediaPlayerController mC = null;
        if (info.isReadIcon()) {
            mC = new VideoDecoder();
        } else {
            mC = new MediaPlayerController();
        }
        int uW = DisplayUtil.getScreenWidth(this);
        // Sync is turned on only for screens at least 1080 pixels wide: 1080 enables it, 720 does
        // not.
        mC.setSyncEnabled(uW>=1080?true:false);
        mC.setPath(info.getPath());
        // The part runs from frame 0 to two frames before the reported count, so a 300-frame clip
        // gives frames 0 to 298.
        VideoPart part=new VideoPart(mC, 0, mC.getFrameCount() - 2);

        if (videoProject != null) {
            videoProject.addVideoPart(part);
        }
        return part;
    }

    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                // Each run starts a fresh project, replacing any earlier one.
                videoProject = new VideoProject();
                videoProject.setReverseType(VideoReverse.ReverseMode.REVERSE);
                if(selectPaths==null)return;
                for (VideoItemInfo videoInfo : selectPaths) {
                    loadVideo(videoInfo);
                }
                videoProject.updateTimeFormat();
                // With no parts the thread ends without posting, so isLoaded stays false and
                // export stays inert.
                if(videoProject==null||videoProject.getVideoPartCount()==0){
                    return;
                }
                videoProject.setAudioBitrate(192000);
                // Player setup goes through the main-thread handler because it touches views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isLoaded = true;
                        initPlayer();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        },70);
                    }
                });
                selectPaths.size();
                videoProject.getDuration();
            }
        }.start();
    }

    /**设置模式按钮显示状态
     * @param view*/
    private void showButton(View view){
        // Clearing all three before setting one leaves exactly one quality button selected.
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);
        view.setSelected(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
        // GPU resources are released each time the screen leaves the foreground, after playback is
        // paused.
        playView.releaseGPUResource();
    }

    @Override

    protected void onResume() {
        super.onResume();
        if (isCreate) {
            View rl = findViewById(IdController.getIntid("bottom_bar_rl"));
            RelativeLayout.LayoutParams rlParam = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            // The bottom bar takes 29% of the screen height, rounded: a 2000-pixel screen gives
            // 580.
            rlParam.height = Math.round(0.29f * DisplayUtil.getScreenHeight(this));
            rl.setLayoutParams(rlParam);
            playView.setVisibility(View.VISIBLE);
            // Loading starts only after the play view has been made visible.
            runLoad();
            isCreate = false;
        }
    }
    public void pause() {
        isPlay = false;
        if (null != playView)
            playView.pause();
        playImage.setImageResource(IdController.getIntmipmap("img_play"));
        // Each call swaps the button's listener, so one button toggles: pause shows the play icon
        // and arms play, and play shows the stop icon and arms pause.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }
    public void play() {
        isPlay = true;
        if (null != playView)
            playView.play();
        if (null != playImage) {
            playImage.setImageResource(IdController.getIntmipmap("img_stop"));
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }
}
