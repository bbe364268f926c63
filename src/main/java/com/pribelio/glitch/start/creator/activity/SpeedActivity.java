/*
 * Plays back one video chosen earlier, lets the user pick a playback speed with a seek bar, and
 * sends the result to the share screen for export. onCreate reads one serialized VideoItemInfo
 * from preferences and builds the views. The first onResume then calls runLoad, which decodes the
 * video on a worker thread into videoProject and posts initPlayer back to the main thread to bind
 * it to playView. Each later pause and resume releases and then rebuilds the player's GPU
 * resources and the screen wake lock. pause and play swap the play button's icon and click
 * handler, so the same button toggles between the two.
 */
package com.pribelio.glitch.start.creator.activity;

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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.view.VideoPlayView;
import com.pribelio.glitch.start.creator.widgets.CancelWatermarkDialog;
import com.pribelio.glitch.start.creator.widgets.VideoControlView;
import com.pribelio.glitch.start.creator.widgets.VideoQualityDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class SpeedActivity extends FragmentActivityTemplate {
    /**
     * Shared between the loader thread in runLoad and the main thread; initPlayer locks on it and
     * onDestroy sets it to null.
     */
    private VideoProject videoProject;
    /**
     * Holds the part loaded last; the seek bar changes this part's speed multiple.
     */
    private VideoPart videoPart;
    private SimpleDateFormat formatter;
    private PowerManager.WakeLock wakeLock;
    /**
     * True until the first onResume, which separates the first load from a return to the screen.
     */
    private boolean isCreate;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; runLoad uses
     * it to get back from its worker thread.
     */
    private Handler handler;
    private VideoPlayView playView;
    private View exportButton;
    private ImageView playImage;
    private VideoControlView videoControlView;
    private List<VideoItemInfo> selectPaths;
    private TextView playRateText;
    private SeekBar seekBar;
    /**
     * Holds the rate last picked on the seek bar, where 1.0 is normal speed; videoPart only
     * receives it when the user lets go of the bar.
     */
    private float speed = 1.0f;
    /**
     * Makes onStart load the rewarded ads only once for each activity instance.
     */
    private boolean iscreateAD = true;


    /**
     * Stays null until onStart loads ads; while it is null, the watermark dialog removes the
     * watermark directly.
     */
    private RewardedHandler rewardedHandler;

    public SpeedActivity() {
        isCreate = true;
        handler = new Handler();
    }

    /**
     * Takes the frame's share of the part's frame count and multiplies it by the part's length.
     * For example, frame 150 of 300 in a part of length 10000 gives 5000, which formatter renders
     * with its mm:ss.SS pattern.
     */
    private String formatTime(int frameNumber) {
        double f = (float) frameNumber / videoPart.getFrameLength();
        double l = videoPart.getLengthInTime();
        return formatter.format(f * l);
    }

    /**
     * Looks up views by resource name and wires their listeners; it must run after setContentView
     * and before pause is called, because pause uses playImage.
     */
    private void iniView() {
        playView = (VideoPlayView) findViewById(IdController.getIntid("video_play_view"));
        playImage = (ImageView) findViewById(IdController.getIntid("btn_play"));
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only goes through pause, which re-binds the button; after that,
                // taps alternate between play and pause.
                pause();
            }
        });
        exportButton = findViewById(IdController.getIntid("btn_export"));
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops while the quality dialog is open.
                pause();

                final VideoQualityDialog2 dialog = new VideoQualityDialog2(SpeedActivity.this, videoProject, IdController.getIntstyle("dialog"));
                dialog.setExportListener(new VideoQualityDialog2.VideoQualityOnExportListener() {
                    @Override
                    public void onExport(VideoProject project) {
                        dialog.dismiss();
                        // The project goes to ShareVideoActivity through a static field, not the
                        // intent, and the extra selects the speed coding type; this screen then
                        // closes.
                        ShareVideoActivity.videoProject = project;
                        Intent intent = new Intent(SpeedActivity.this, ShareVideoActivity.class);
                        intent.putExtra(ShareVideoActivity.CODING_TYPE_KEY, ShareVideoActivity.CODING_TYPE_SPEED);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
            }
        });

        findViewById(IdController.getIntid("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoControlView = (VideoControlView) findViewById(IdController.getIntid("video_control_view"));
        playRateText = (TextView) findViewById(IdController.getIntid("play_rate_txt"));
        seekBar = (SeekBar) findViewById(IdController.getIntid("seek_bar"));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 20 is normal speed. Below 20 the rate is 1 / ((30 - progress) / 10):
                // progress 10 gives 1/2.0, so 0.5x, and progress 0 gives 1/3.0. From 20 up the
                // rate is (progress - 10) / 10, so progress 30 gives 2.0x. Only the label and the
                // speed field change here.
                int pro = seekBar.getProgress();
                if (pro < 20) {
                    float pro2 = (20 - pro + 10) / 10.0f;
                    speed = 1.0f / pro2;
                    playRateText.setText("1/" + pro2 + "X");
                } else {
                    speed = (pro - 20.0f + 10.0f) / 10.0f;
                    playRateText.setText((pro - 20.0f + 10.0f) / 10.0f + "X");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // videoPart stays null until runLoad has loaded a video, so a drag before then
                // only keeps the chosen speed.
                if (videoPart == null) {
                    return;
                }
                pause();
                // Applies the new speed, then shows the current frame again so the preview matches
                // the paused position.
                videoPart.setPlaySpeedMultiple(speed);
                int frame = playView.getNowPartFrameNumber();
                playView.setPreviewFrameNumber(frame);
            }
        });
        formatter = new SimpleDateFormat("mm:ss.SS");

    }

    /**
     * Binds the loaded project to playView on the main thread, called through the runnable that
     * runLoad posts. It returns without doing anything when there are no parts, and finishes the
     * activity when the view is already gone.
     */
    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        synchronized (videoProject) {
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
            // When no scale is set yet, the project takes the first part's source rate as its
            // scale.
            if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0) {
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getRate());
            }
            BackgroundRes backgroundRes;
            // Low-end phones get a plain black background instead of a blurred one.
            if (VideoApplication.isLowPhone) {
                backgroundRes = new ColorBackgroundRes();
                ((ColorBackgroundRes) backgroundRes).setColor(Color.BLACK);
            } else {
                backgroundRes = new BlurBackgroundRes();
            }
            videoProject.setBackground(backgroundRes);
            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void playTime(long time, String formatTime) {
                }

                @Override
                public void stop() {
                    if (playView != null) {
                        playView.playBack();
                    }
                }
            });
            playView.setWatermarkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CancelWatermarkDialog cancelWatermarkDialog = new CancelWatermarkDialog(SpeedActivity.this, IdController.getIntstyle("dialog"));
                    cancelWatermarkDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Agreeing shows a rewarded ad when the ad handler exists, and the
                            // watermark is then removed in the handler's cancelWatermark callback.
                            // Without a handler the watermark is removed at once. Either button
                            // closes the dialog.
                            if (v.getId() == IdController.getIntid("txt_cancel_agree")) {
                                if (rewardedHandler != null) {
                                    rewardedHandler.showCancelWatermarkRewardedAd();
                                } else {
                                    playView.cancelWatermark();
                                }
                                if (cancelWatermarkDialog != null && cancelWatermarkDialog.isShowing()) {
                                    cancelWatermarkDialog.dismiss();
                                }
                            } else if (v.getId() == IdController.getIntid("txt_cancel_break")) {
                                cancelWatermarkDialog.dismiss();
                            }
                            if (cancelWatermarkDialog != null && cancelWatermarkDialog.isShowing()) {
                                cancelWatermarkDialog.dismiss();
                            }
                        }
                    });
                    cancelWatermarkDialog.show();
                }
            });
        }
    }

    //加载谷歌和facebook的激励广告
    private void loadAdmobRewardedAD() {
        // Only the cancelWatermark callback acts: it shows a toast and removes the watermark from
        // playView if the view still exists.
        rewardedHandler = new RewardedHandler(this, new RewardedHandler.RewardedHandlerListener() {
            @Override
            public void buy(BuyMaterial buyMaterial) {

            }

            @Override
            public void cancelBuy(BuyMaterial buyMaterial) {

            }

            @Override
            public void cancelWatermark() {
                Toast.makeText(SpeedActivity.this, IdController.getIntstring("watermarks_have_been_removed"), Toast.LENGTH_SHORT).show();
                if (playView != null) {
                    playView.cancelWatermark();
                }
            }

            @Override
            public void onClickRight() {

            }
        }, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_REWARDED_AD_UNIT_ID_2");

        //判断是否引入了腾讯广告SDK
        try {
            // Uses the Tencent ad path when this class can be loaded, and falls back to the
            // standard rewarded ads when the lookup throws ClassNotFoundException.
            Class advertisementClass = Class.forName("nobo.svideop.tencentad.advertisement.TencentTableScreenAD");
            if (advertisementClass != null) {
                rewardedHandler.loadTencentdAD(findViewById(IdController.getIntid("root_layout")));
            } else {
                rewardedHandler.loadRewardedAD();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            rewardedHandler.loadRewardedAD();
        }
    }

    /**
     * Creates the project if needed and opens the file with a VideoDecoder when isReadIcon is set,
     * or a plain MediaPlayerController otherwise. It appends a part running from frame 0 to the
     * frame count minus 2, so videoPart ends up as the last part loaded.
     */
    private VideoPart loadVideo(VideoItemInfo path) {
        if (videoProject == null) {
            videoProject = new VideoProject();
        }
        MediaPlayerController mediaPlayer;
        if (path.isReadIcon()) {
            mediaPlayer = new VideoDecoder();
        } else {
            mediaPlayer = new MediaPlayerController();
        }
        // Sync is turned on only for screens at least 1080 pixels wide.
        boolean isSync = DisplayUtil.getScreenWidth(this) >= 1080;
        mediaPlayer.setSyncEnabled(isSync);
        mediaPlayer.setPath(path.getPath());
        videoPart = new VideoPart(mediaPlayer, 0, mediaPlayer.getFrameCount() - 2);
        if (videoProject != null) {
            videoProject.addVideoPart(videoPart);
        }
        return videoPart;
    }

    /**
     * Decoding runs off the main thread, and the view work in initPlayer is posted back through
     * handler. Each run replaces any earlier project with a fresh one whose reverse mode is
     * REVERSE.
     */
    private void runLoad() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                videoProject = new VideoProject();
                videoProject.setReverseType(VideoReverse.ReverseMode.REVERSE);
                if (selectPaths == null) {
                    return;
                }
                for (VideoItemInfo selectPath : selectPaths) {
                    loadVideo(selectPath);
                }
                // Copies the field to a local because onDestroy can set videoProject to null while
                // this thread is running.
                VideoProject project = videoProject;
                if (project == null) {
                    return;
                }
                if (project.getVideoPartCount() == 0) {
                    return;
                }
                project.updateTimeFormat();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("activity_speed"));
        if (SysConfig.isArabic) {
            setScaleBack();
        }
        selectPaths = new ArrayList<>();


        Gson gson = new Gson();
        // The chosen video arrives as a JSON VideoItemInfo stored in preferences under this key.
        // When nothing is stored, the list stays empty and the activity finishes.
        String addvideo = PreferencesUtil.getString(this, "Tag", "add_one_video_info_key");
        if (addvideo != null) {
            VideoItemInfo onevideo = gson.fromJson(addvideo, VideoItemInfo.class);
            selectPaths.add(onevideo);
        }

        if (selectPaths.size() == 0) {
            finish();
            return;
        }
        iniView();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is created here but is held only from onResume until onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rewardedHandler != null) {
            rewardedHandler.onDestroy();
        }
        if (playView != null) {
            playView.stop();
        }
        playView = null;
        videoProject = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardedHandler != null) {
            rewardedHandler.onPause();
        }
        pause();
        // GPU resources are dropped while the screen is hidden, and refactorGPUResource rebuilds
        // them on the next resume.
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rewardedHandler != null) {
            rewardedHandler.onResume();
        }
        // The video loads only on the first resume; later resumes just restore GPU state.
        if (isCreate) {
            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        } else {
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (iscreateAD) {
            iscreateAD = false;
            loadAdmobRewardedAD();
        }

    }

    /**
     * Pauses playback and turns the button into a play button. play does the reverse, so after
     * either call the button's listener runs the opposite action.
     */
    public void pause() {
        if (playView != null) {
            playView.pause();
        }
        playImage.setImageResource(IdController.getIntmipmap("img_play"));
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }


    public void play() {
        if (playView != null) {
            playView.play();
        }
        if (playImage != null) {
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
     * Used for right-to-left layouts. It mirrors the back icon by scaling x by -1 and then
     * shifting right by the bitmap width, so the flipped image lands back inside 0 to width. It
     * then draws the result into a new bitmap of the same size and config.
     */
    private void setScaleBack() {
        ImageView imageView_back = (ImageView) findViewById(IdController.getIntid("speed_back"));
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), IdController.getIntmipmap("img_back"));
        Bitmap drawnBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        Canvas canvas = new Canvas(drawnBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix m = new Matrix();
        m.setScale(-1, 1);
        m.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, m, paint);
        imageView_back.setImageBitmap(drawnBitmap);
    }
}
