/*
 * Lets the user trim a video. A VideoItemInfo arrives as JSON under "cutting_video_key"; the
 * screen plays it and lets a range strip choose the start and end. After layout, runload builds a
 * VideoProject on a background thread, then messages the handler, which sets up the player and the
 * thumbnail strip on the main thread. Confirm turns the strip's left and right scales into frame
 * indexes and returns the updated info, as JSON under the same key, with RESULT_OK. onDestroy
 * stops the player, releases each distinct video source, the audio sources and the stickers, and
 * clears the saved gallery selection from preferences.
 */
package com.pribelio.glitch.start.creator.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.view.TouchStickerView;
import com.pribelio.glitch.start.creator.view.VideoPlayView;
import com.pribelio.glitch.start.creator.widgets.TickView2;
import com.pribelio.glitch.start.creator.widgets.VideoTimeControllerTabStrip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class CuttingVideoActivity extends FragmentActivity implements View.OnClickListener {
    private View imgBack;
    private VideoItemInfo videoItemInfo;
    private boolean isRelease;
    /**
     * Created with the activity on the main thread, so handleMessage runs there. Any message,
     * whatever its content, triggers initPlayer and then initPreview; runload sends one once the
     * project is ready.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initPlayer();
            initPreview();
        }
    };
    private VideoPlayView playView;
    private MediaPlayerController previewSource;
    private ImageView btnPlay;
    private boolean isPause = false;
    private TextView textThisTime;
    private TextView textTotalTime;
    private SeekBar seekBar;
    private View imgConfirm;
    private VideoProject project;
    private VideoPart videoPart;
    private VideoTimeControllerTabStrip videoTimeControllerTabStrip;

    /**
     * Attaches the project to playView and wires its listeners. playTime refreshes the current and
     * total time labels, and playProgress moves the seek bar. It returns without setup when the
     * project has no parts. It finishes the screen when playView is null, which onDestroy sets.
     */
    public void initPlayer() {
        if(project != null) {
            synchronized (project) {
                if(project == null) {
                    finish();
                    return;
                }
                if(playView == null) {
                    finish();
                    return;
                }
                if(project.getVideoPartCount() == 0) {
                    return;
                }
                playView.hideWatermarkBtn();
                playView.setVideoProject(project);
                playView.setVideoPlayListener(new VideoPlayListener() {
                    @Override
                    public void stop() {

                    }

                    @Override
                    public void playTime(long nowtime, String historytime) {
                        if(playView!=null) {
                            // The value is formatted as epoch milliseconds in UTC with "mm:ss", so
                            // 75000 reads as 01:15.
                            textThisTime.setText(simpleDateFormat.format(nowtime));
                            textTotalTime.setText(simpleDateFormat.format(videoPart.getLengthInTime()));
                        }
                    }

                    @Override
                    public void playTimeInPart(int index, double timeInPart) {

                    }

                    @Override
                    public void playProgress(int progressInt) {
                        seekBar.setProgress(progressInt);
                    }
                });
                playView.setStickerListener(new TouchStickerView.TouchStickerListener() {

                    @Override
                    public void updateStickerTime() {

                    }

                    @Override
                    public void selectSticker(VideoSticker s) {

                    }

                    @Override
                    public void onClickEidt(AnimTextSticker sticker) {
                    }

                    @Override
                    public void onCloseEidt(VideoSticker s) {
                    }

                    @Override
                    public void onPause() {
                    }

                    @Override
                    public void onPlay() {

                    }
                });

                playView.setWatermarkClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });

                // Sizes the music strip from the thumbnail strip's measured width, which layout
                // has set by now. The strip shows the kept length of the part, the time axis its
                // whole length.
                tickView.setTotalTime(Math.round(videoPart.getLengthInTime()));
                videoTimeControllerTabStrip.setLengthInTime(Math.round(videoPart.getLengthInTime()));
                videoTimeControllerTabStrip.addMusicPart(recyclerView.getMeasuredWidth());
            }
        }
    }

    private SimpleDateFormat simpleDateFormat;
    private String DATE_TO_STRING_SHORT_PATTERN = "mm:ss";
    /**
     * Number of thumbnail cells. initPreview sets thumbWidth to the screen width divided by this
     * value, so a 1080 px wide screen gives 108.
     */
    private int previewNumber = 10;
    private int thumbWidth = 40;//单个格子的具体宽度，
    private LinearLayout recyclerView;//视频帧预览条
    private TickView2 tickView;//视频时间轴

    /**
     * Fills the strip with ten empty ImageViews and sets no bitmap on them. The measured height
     * read here is only meaningful after layout, which the post in onCreate waits for.
     */
    private void initPreview() {
        thumbHeight = recyclerView.getMeasuredHeight();
        thumbWidth = DisplayUtil.getScreenWidth(this) / previewNumber;

        // With weight 1, the ten cells take equal shares of the strip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i=0;i< previewNumber;i++){
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            recyclerView.addView(imageView);
        }

    }




    /**
     * Runs on the load thread. It creates the project if needed, picks VideoDecoder when
     * isReadIcon is true and MediaPlayerController otherwise, and wraps the source in a part
     * covering frames 0 to its frame count. The new part is stored in videoPart and appended to
     * the project, so each call adds another part; confirm reads part 0.
     */
    public VideoPart loadVideo(VideoItemInfo info) {
        if(project == null) {
            project = new VideoProject(); //创建新工程
        }

        MediaPlayerController source;
        if(info.isReadIcon()){
            source=new VideoDecoder();
        }else{
            source = new MediaPlayerController();
        }
        // Sync is turned on only for screens at least 1080 px wide: a 1080 px screen gets it and a
        // 720 px screen does not.
        source.setSyncEnabled(DisplayUtil.getScreenWidth(CuttingVideoActivity.this)>=1080);
        source.setPath(info.getPath());
        videoPart = new VideoPart(source, 0, source.getFrameCount());

        if(project!=null){
            project.addVideoPart(videoPart); //将素材part加入工程
        }


        return videoPart;
    }



    /**
     * Resets the old source's preview grabber, then sizes the buffers for the new source. pixs
     * holds 2 bytes per pixel, matching RGB_565, so 1280x720 needs 1,843,200 bytes. The old
     * cacheFrame is recycled, and the new one takes the video size, or 100x100 when either side is
     * not positive.
     */
    private void replacePlaySource(MediaPlayerController source) {
        if(previewSource != null && previewSource.getPreviewGrabber() != null) {
            previewSource.getPreviewGrabber().reset();
        }

        previewSource = source;
        int w = source.getVideoWidth();
        int h = previewSource.getVideoHeight();
        pixs = new byte[w * h * 2];
        if(cacheFrame != null && !cacheFrame.isRecycled()) {
            cacheFrame.recycle();
            cacheFrame = null;
        }

        if(w > 0 && h > 0) {
            cacheFrame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } else {
            cacheFrame = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        }
    }
    private byte[] pixs;
    private Bitmap cacheFrame;
    private Thread thread;

    /**
     * Runs on a new thread because loading touches the media source. It loads the video, sets the
     * scale from the first part's rate when the scale is unset, chooses a black background on
     * low-end phones and a blur background otherwise, and checks codec support. Only then does it
     * message the handler. After onDestroy the handler is null, so no message is sent.
     */
    private void runload(){
        thread= new Thread(){
            @Override
            public void run() {
                if(videoItemInfo==null){
                    return;
                }
                loadVideo(videoItemInfo);
                final VideoProject project = CuttingVideoActivity.this.project;
                if (project == null){
                    return;
                }
                // The scale is set only when it is not positive and a part exists, which
                // guarantees that getVideoPart(0) has a part to return.
                if (project.getVideoScale() <= 0 && project.getVideoPartCount() > 0) {
                    project.setVideoScale(project.getVideoPart(0).getVideoSource().getRate());
                }

                if(project.getBackground() == null) {
                    BackgroundRes b;
                    if(VideoApplication.isLowPhone) {
                        b = new ColorBackgroundRes();
                        ((ColorBackgroundRes)b).setColor(Color.BLACK);
                    } else {
                        b = new BlurBackgroundRes();
                    }
                    project.setBackground(b);
                }
                project.checkCodecSupport();


                if(handler!=null){
                    handler.sendMessage(new Message());
                }
            }
        };

        thread.start();


    }

    @Override
    public void onClick(View view) {
        // isPause starts false, so the first tap pauses playback. The icon shows "stop" while
        // playing and "play" while paused.
        switch (view.getId()){
            case R.id.btn_play:
                if(isPause) {
                    isPause = false;
                    btnPlay.setImageResource(IdController.getIntmipmap("img_top_stop"));
                    playView.play();
                }else{
                    isPause=true;
                    btnPlay.setImageResource(IdController.getIntmipmap("img_top_play"));
                    playView.pause();
                }
                break;
            case R.id.img_back:
                playView.pause();
                finish();
                break;
            case R.id.img_confirm:
                playView.pause();

                videoTimeControllerTabStrip.getLeftScale();
                // The scales are multiplied by the part's length in frames, and the cast
                // truncates. For example, 300 frames with left 0.2 and right 0.8 give start 60 and
                // end 240.
                int length = project.getVideoPart(0).getFrameLength();
                videoItemInfo.setStartFrameIndex((int) (length * videoTimeControllerTabStrip.getLeftScale()));
                videoItemInfo.setEndFrameIndex((int) (length * videoTimeControllerTabStrip.getRightScale()));
                // The edited info goes back into the launching intent under the key it arrived
                // with, and that same intent is returned as the result.
                getIntent().putExtra("cutting_video_key",new Gson().toJson(videoItemInfo));
                setResult(RESULT_OK,getIntent());
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String video_str = getIntent().getStringExtra("cutting_video_key");
        // Finishes before any layout is set when the extra is missing or empty, or when Gson
        // parses it to null.
        if (video_str == null||video_str.equals("")){
            finish();
            return;
        }

        videoItemInfo=new Gson().fromJson(video_str,VideoItemInfo.class);

        if(videoItemInfo==null){
            finish();
            return;
        }
        setContentView(R.layout.activity_cutting_video);
        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN);
        // UTC keeps the mm:ss rendering of a time value free of the local offset, so 0 shows as
        // 00:00.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        recyclerView = findViewById(R.id.recycler_view);
        tickView = findViewById(R.id.tick_view);
        playView = findViewById(R.id.video_play_view);
        btnPlay = findViewById(R.id.btn_play);
        textThisTime = findViewById(R.id.txt_this_time);
        textTotalTime = findViewById(R.id.txt_total_time);
        seekBar = findViewById(R.id.seek_bar);
        videoTimeControllerTabStrip = findViewById(R.id.video_controller_tab_strip);
        imgBack = findViewById(R.id.img_back);
        imgConfirm = findViewById(R.id.img_confirm);

        playView.setPlayViewBg(getResources().getColor(IdController.getIntcolor("bg_222")));
        imgBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        imgConfirm.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the user releases the thumb. A progress of 1000 or more is lowered
            // to 999 before it is passed to setPlayProgress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(playView != null) {
                    int progress = seekBar.getProgress();
                    if (progress >= 1000){
                        progress = 999;
                    }
                    playView.setPlayProgress(progress);
                }
            }
        });
        // Loading starts once the screen is laid out: the range strip is sized from the measured
        // width of the thumbnail strip.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                runload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the handler first means a late message from the load thread cannot start player
        // setup on a destroyed screen.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(playView != null) {
            playView.stop();
            playView.release();
        }
        playView = null;

        if(project != null) {
            // Several parts may share one source. Collecting the distinct sources first, by
            // indexOf, releases each one once, so two parts on one source lead to a single
            // release.
            ArrayList<MediaPlayerController> sources = new ArrayList<>();
            for(VideoPart p : project.getVideoParts()) {
                if(sources.indexOf(p.getVideoSource()) < 0) {
                    sources.add(p.getVideoSource());
                }
            }

            for(MediaPlayerController r : sources) {
                r.release();
            }
            project.getVideoParts().clear();
            if(project.getMusicPartCount() > 0) {
                // For each music track, only the audio source of its first part is released.
                for(MusicTrackPart p : project.getMusicParts()) {
                    if(p.getParts() != null && p.getParts().size() > 0) {
                        p.getParts().get(0).getAudioSource().release();
                    }
                }
                project.getMusicParts().clear();
            }

            if(project.getVideoStickers() != null) {
                if(project.getVideoStickers().size() > 0) {
                    for (VideoSticker s : project.getVideoStickers()) {
                        s.release();
                    }
                }
                project.getMusicParts().clear();
            }
            project = null;

            int mGalleryVideoInfoNumber = 0;
            // Reads the stored count N, then removes the count key and the N keys suffixed 0 to
            // N-1. With N of 0, the loop removes nothing.
            mGalleryVideoInfoNumber = PreferencesUtil.getInt(this, "Tag", "gallery_video_info_number_key");
            PreferencesUtil.remove(this, "Tag", "gallery_video_info_number_key");
            for (int i = 0; i < mGalleryVideoInfoNumber; i++) {
                PreferencesUtil.remove(this, "Tag", "gallery_select_video_info_key" + i);
            }
        }
    }
    /**
     * Pairs a video part with a frame number within it.
     */
    public class PreviewIconData{
        public VideoPart videoPart;
        public int frameNumber;
    }

    private int thumbHeight = 50;
    private List<PreviewIconData> videoIcons = Collections.synchronizedList(new ArrayList<PreviewIconData>());
    private Bitmap getThumb(int what) {

        return null;
    }
}
