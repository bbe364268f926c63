/*
 * Exports the static videoProject to a file, shows the export's progress, then lets the user play
 * or share the result. onCreate reads the coding type and project type from the intent and binds
 * the views. The first onResume sizes the ad area and posts codeing() 100 ms later. codeing()
 * picks a recorder from the coding type and API level and starts it with a listener. That listener
 * updates the progress, registers the saved file in MediaStore on stop, and swaps in another
 * recorder on error. A non-null recorder field marks an export in progress: back, home and the
 * gallery_bark view then ask for confirmation through dialogCancel instead of leaving.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.ads.NativeAdCtr;
import com.pribelio.glitch.start.creator.dialog.CustomDialog;
import com.pribelio.glitch.start.creator.widgets.SaveProgressWidget;
import com.pribelio.glitch.start.creator.widgets.TagDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.core.content.FileProvider;

import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.core.VideoRecorder3;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.VideoRecorder4;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverseRecorder;
import mobi.alriro.ffplayerlib.tools.ReverseStarter;
import mobi.alriro.ffplayerlib.tools.ReverseEncoder;

import nobo.svideop.lib.instatextview.textview.AndroidBug5497Workaround;
import nobo.svideop.lib.sysutillib.SysUtil;
import nobo.svideop.lib.sysutillib.DisplayUtil;

import tcking.github.com.giraffeplayer2.VideoView;

public class ShareVideoActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = ShareVideoActivity.class.getCanonicalName();
    private TagDialog tagDialog;
    private SaveProgressWidget saveProgress;
    /**
     * Non-null from codeing() until the stop callback, a confirmed cancel, an audio-extraction
     * error or onDestroy; every navigation handler checks it to tell whether an export is running.
     */
    private VideoRecorder recorder;
    private View shareContent;
    private TextView processText, saveProText, saveDoneText;
    /**
     * Must be set before this screen starts: codeing(), its listener, release() and click() all
     * read it, and codeing() needs it non-null.
     */
    public static VideoProject videoProject;

    private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    /**
     * Created with the activity; it delays codeing() in onResume and the finish after a confirmed
     * cancel.
     */
    private Handler handler = new Handler();
    /**
     * Wall-clock time of the start callback; stop subtracts it from the current time to get the
     * export's duration.
     */
    private long start;
    private LinearLayout lnGoHome, lnNative;
    private FrameLayout adLayout, dialogLayout;
    private ImageView imgPlayVideo;
    private VideoView videoView;
    /**
     * True only until the first onResume, so resuming again after a pause does not start a second
     * export.
     */
    private boolean isCreate = true;
    private ShimmerFrameLayout slNative;
    /**
     * 1 is a normal export, 2 (CODING_TYPE_REVERSE) a reverse export, 3 audio extraction and 4
     * (CODING_TYPE_SPEED) a speed export; only 1 saves a draft memento and returns to
     * EditVideoActivity on back.
     */
    private int codeType = 1;//编码类型 默认为普通编码
    public static final int CODING_TYPE_REVERSE = 0x2;
    public static final int CODING_TYPE_SPEED = 0x4;
    public static final String CODING_TYPE_KEY = "coding_type_key";
    /**
     * Passed back unchanged under project_type_key whenever this screen reopens EditVideoActivity.
     */
    private int projectType = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Arabic layouts get the back arrow mirrored by setScaleBack.
        if (SysConfig.isArabic) {
            setScaleBack();
        }
        Intent intent = getIntent();
        // Missing extras keep the defaults: a normal export and project type 5.
        codeType = intent.getIntExtra(CODING_TYPE_KEY, 1);
        if (intent != null) {
            projectType = intent.getIntExtra("project_type_key", 5);
        }

        saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress_widget);
        shareContent = findViewById(R.id.share_content_layout);
        processText = (TextView) findViewById(R.id.process_text);
        lnNative = (LinearLayout) findViewById(R.id.ln_native_ad);
        slNative = (ShimmerFrameLayout) findViewById(R.id.shimmer_native);
        lnGoHome = (LinearLayout) findViewById(R.id.ln_go_home);
        videoView = (VideoView) findViewById(R.id.video_view);
        saveProText = (TextView) findViewById(R.id.save_progress_text);
        saveDoneText = (TextView) findViewById(R.id.txt_save_done);
        imgPlayVideo = (ImageView) findViewById(R.id.video_save_done_play);
        dialogLayout = (FrameLayout) findViewById(R.id.dialog);
        adLayout = (FrameLayout) findViewById(R.id.ad_layout);

        if (!SysConfig.isChina) {
            processText.setTextColor(0xffffffff);
            processText.setBackgroundResource(R.drawable.shape_share_path_text_bg);
        }
        // Unlike the back key, this view ignores codeType and any shown tag: when no export runs
        // it always reopens the editor.
        findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断当前是否正在保存
                if (recorder != null) {
                    dialogCancel();
                } else {
                    ShareVideoActivity.this.finish();
                    Intent intent = new Intent(ShareVideoActivity.this, EditVideoActivity.class);
                    intent.putExtra("project_type_key", projectType);
                    startActivity(intent);
                }
            }
        });
        NativeAdCtr.initNativeAdMob(this, lnNative, slNative);

        lnGoHome.setOnClickListener(this);
        //判断键盘
        AndroidBug5497Workaround.assistActivity(this);

        // The block below derives sticker, music and part counts, filter and trim flags, and a
        // resolution level from the project.
        if (videoProject != null) {
            int stickerNum = 0;
            int musicNum;
            int trackNum;
            boolean hasfilter = false;
            boolean hasTrim = false;
            boolean hasFill = false;

            if (videoProject != null) {
                if (videoProject.getVideoStickers() != null) {//动画数量
                    if (videoProject.getVideoStickers() != null) {
                        stickerNum = videoProject.getVideoStickers().size();
                    }
                }

                musicNum = videoProject.getMusicPartCount();//音乐数量

                List<VideoPart> tracks = videoProject.getVideoParts();
                trackNum = tracks.size();//片段数量
                for (VideoPart track : tracks) {//检测滤镜和剪辑
                    if (track.getVideoPartFilters().getVideoFilter() != null) {//每个片段的滤镜
                        hasfilter = true;
                    }
                    // A part counts as trimmed unless it spans its whole source: for a 300-frame
                    // source, frames 0..300 leave hasTrim false while 10..300 sets it.
                    if (track.getStartFrameIndex() == 0 && track.getEndFrameIndex() == track.getVideoSource().getFrameCount()) {//去掉完整视频
                    } else {
                        hasTrim = true;//是否剪辑
                    }
                }
                hasFill = videoProject.isUseVignette();
                //视频时长
                Long duration = videoProject.getDuration();
                if (duration > 30000 && duration > 60000) {

                } else if (duration > 180000) {

                }

                DpiLevel dpi = videoProject.getDpiLevel();//分辨率
                DpiLevel dpiLevel = DpiLevel.DPI_720;
                // Resolutions 320, 480 and 640 are kept as they are; any other level becomes
                // DPI_720.
                if (dpi == DpiLevel.DPI_320 || dpi == DpiLevel.DPI_480 || dpi == DpiLevel.DPI_640) {
                    dpiLevel = dpi;
                }

            }
        }

    }

    /**
     * 编码
     */

    public void codeing() {
        // A recorder is only built when none exists. onError assigns an FFmpeg recorder before
        // calling back in, so a retry skips this selection and only attaches the listener.
        if (recorder == null) {
            // Three encoder families by API level: 21 and up use ReverseEncoder or VideoRecorder4,
            // 18 to 20 use ReverseEncoder or VideoRecorder3, and older devices use
            // VideoReverseRecorder or VideoRecorder2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (codeType != 1) {
                    if (codeType == 2) {
                        //反转视频编码
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicTrackPart musicTrackPart = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            musicTrackPart = videoProject.getMusicPart(0);
                        }
                        recorder = new ReverseEncoder(videoProject, videoPart, musicTrackPart);
                    }
                }
                //正常编码
                if (recorder == null && codeType != 3) recorder = new VideoRecorder4(videoProject);
                if (codeType == 1) {
                    // Only a normal export replaces the latest draft memento with this project.
                    ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (codeType != 1) {
                    if (codeType == 2) {
                        //反转视频编码
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicTrackPart musicTrackPart = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            musicTrackPart = videoProject.getMusicPart(0);
                        }
                        recorder = new ReverseEncoder(videoProject, videoPart, musicTrackPart);
                    }
                }
                //正常编码
                if (recorder == null && codeType != 3) recorder = new VideoRecorder3(videoProject);
                if (codeType == 1) {
                    ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                }
            } else {
                if (codeType != 1) {
                    if (codeType == 2) {
                        //反转视频编码
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicTrackPart musicTrackPart = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            musicTrackPart = videoProject.getMusicPart(0);
                        }
                        recorder = new VideoReverseRecorder(videoProject, videoPart, musicTrackPart);
                    }
                }
                //正常编码
                VideoRecorder2 videoRecorder3 = recorder == null && codeType != 3 ? new VideoRecorder2(videoProject) : null;
                if (codeType == 1) {
                    ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                }
                if (videoRecorder3 != null) recorder = videoRecorder3;
            }

            // Audio extraction has a recorder of its own; the branches above built none for it.
            if (codeType == 3) {
                //音频提取
                recorder = new ReverseStarter(videoProject);
            }
        }

        // Each call attaches a fresh listener, so a fallback recorder from onError reports through
        // the same progress views.
        recorder.start(new CodingListener() {

            long startTime;
            @Override
            public void start() {
                start = System.currentTimeMillis();
                // The widget and label restart from zero, and start is recorded for the elapsed
                // time computed in stop.
                saveProgress.start();
                saveProText.setText("0.0%");
                startTime = System.currentTimeMillis();
            }

            @Override
            public void codingProgress(int progress) {
                saveProgress.setProgress(progress);
                // The formula treats 1000 as 100%: progress 500 gives 0.5 * 100 = 50.0, rounded up
                // to two places and shown as 50.00%.
                BigDecimal bigDecimal = new BigDecimal(progress / 1000.00f * 100).setScale(2, BigDecimal.ROUND_UP);
                float f = bigDecimal.floatValue();
                saveProText.setText(String.format(Locale.US,"%.2f", f) + "%");
            }

            @Override
            public void stop() {
                Toast.makeText(ShareVideoActivity.this, R.string.save_done, Toast.LENGTH_SHORT).show();
                SysConfig.WORK_IS_REF = true;
                if (!SysConfig.isChina) {
                    processText.setVisibility(View.GONE);
                }
                saveProText.setVisibility(View.GONE);
                saveProgress.stop();
                shareContent.setVisibility(View.VISIBLE);
                imgPlayVideo.setVisibility(View.VISIBLE);
                // Playback is wired only after a save; a tap hides the play button and progress
                // widget and plays the saved file in videoView.
                imgPlayVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(videoProject.getSaveVideoPath() == null)) {
                            File file = new File(videoProject.getSaveVideoPath());
                            startPlayingVideo(file.getPath());
                            imgPlayVideo.setVisibility(View.GONE);
                            saveProgress.setVisibility(View.GONE);
                        }
                    }
                });
                // An empty save path skips the path label, the media-store insert and the timing;
                // the recorder is still cleared below.
                if (videoProject.getSaveVideoPath().isEmpty()) {

                } else {
                    if (SysConfig.isChina) {
                        saveDoneText.setVisibility(View.GONE);
                    } else {
                        saveDoneText.setText("Save to ：" + videoProject.getSaveVideoPath());
                    }
                    //保存成功，插入媒体库
                    try {
                        // The row points at the saved path and carries the project's duration;
                        // audio extraction is labelled audio/mp3 though it goes into the video
                        // table. A failed insert is only printed, so the save still counts as
                        // done.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.DATA, videoProject.getSaveVideoPath());
                        values.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());
                        if (codeType == 3) {
                            values.put(MediaStore.Video.Media.MIME_TYPE, "audio/mp3");
                        } else {
                            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        }
                        ContentResolver contentResolver = getContentResolver();
                        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long time = System.currentTimeMillis() - start;
                    if (time > 60 * 1000) {
                        if (time < 3 * 60 * 1000) {

                        } else if (time == 3 * 60 * 1000) {

                        } else {

                        }
                    }
                }
                // Clearing the recorder marks the export finished, so back, home and gallery_bark
                // then leave directly instead of asking.
                recorder = null;
            }

            @Override
            public void onError() {
                // A cancelled export (dialogCancel nulls the recorder) is not started again.
                if (recorder == null) return;
                // Sound that can't be extracted has no video to fall back on: the screen closes,
                // as after a cancel.
                if (codeType == 3) {
                    // Cleared before finish so onDestroy does not call stop on the failed
                    // recorder.
                    recorder = null;
                    finish();
                    return;
                }
                // The FFmpeg recorders take over: the reverse one for a reverse job, VideoRecorder2
                // for a normal or speed export. The replacement recorder is non-null, so codeing()
                // keeps it and only attaches a new listener.
                if (codeType == 2) {
                    recorder = new VideoReverseRecorder(videoProject, videoProject.getVideoPart(0),
                            videoProject.getMusicPartCount() > 0 ? videoProject.getMusicPart(0) : null);
                } else {
                    recorder = new VideoRecorder2(videoProject);
                }
                //重新编码
                codeing();
            }
        });

    }

    /**
     * 清空视频资源
     */
    private void release() {
        if (videoProject != null) {
            // Several parts can share one source; the list keeps each source once (by equals), so
            // each is released a single time.
            List<MediaPlayerController> sources = new ArrayList<>();
            for (VideoPart part : videoProject.getVideoParts()) {
                if (sources.indexOf(part.getVideoSource()) < 0) {
                    sources.add(part.getVideoSource());
                }
            }
            for (MediaPlayerController video : sources) {
                video.release();
            }
            // Parts are cleared only after their sources are released, leaving the project with no
            // video parts.
            videoProject.getVideoParts().clear();

            //music part
            if (videoProject.getMusicPartCount() > 0) {
                for (MusicTrackPart musicPart : videoProject.getMusicParts()) {
                    // Only the audio source of each music track's first part is released.
                    if (musicPart.getParts() != null && musicPart.getParts().size() > 0) {
                        musicPart.getParts().get(0).getAudioSource().release();
                    }
                }
                videoProject.getMusicParts().clear();
            }

            //清除资源
            if (videoProject.getVideoStickers() != null) {
                if (videoProject.getVideoStickers().size() > 0) {
                    for (VideoSticker sticker : videoProject.getVideoStickers()) {
                        sticker.release();
                    }
                }
                videoProject.getMusicParts().clear();
            }
        }
    }

    /**
     * 移除tag
     */
    private void removeTag() {
        // tagDialog stays set until the delayed removal runs, so a back press during the end
        // animation calls this again and posts another removal.
        if (tagDialog != null) {
            tagDialog.endAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }


    /**
     * Mirrors the back icon horizontally: scaling by -1 sends x to -x, then shifting by the width
     * sends it to width - x, so for a 48 px icon x = 0 lands at 48 and x = 48 at 0, keeping the
     * image in its frame.
     */
    private void setScaleBack() {
        ImageView backImg = (ImageView) findViewById(R.id.share_back);
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrixFlip = new Matrix();
        matrixFlip.setScale(-1f, 1f);//镜像水平翻转
        matrixFlip.postTranslate(sourceBitmap.getWidth(), 0);//右移动图片宽度长度 保证在同一位置
        canvas.drawBitmap(sourceBitmap, matrixFlip, paint);
        backImg.setImageBitmap(output);
    }

    /**
     * Asks whether to stop the running export; the left button stops it and leaves, the right one
     * only closes the dialog and lets the export go on.
     */
    protected void dialogCancel() {

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setNoContent(getResources().getString(R.string.share_exit_is_save));
        dialog.setDelete(getResources().getString(R.string.cancel));
        dialog.setCancel(getResources().getString(R.string.yes));
        dialog.getTitle().setVisibility(View.GONE);
        dialog.getContent().setVisibility(View.GONE);
        dialog.getNoContent().setVisibility(View.VISIBLE);
        dialog.show();

        dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {

            @Override
            public void onClickLeft(View v) {
                if (recorder != null) {
                    recorder.stop();
                }
                // Nulling it makes the listener's onError ignore any later failure from the
                // stopped recorder.
                recorder = null;
                dialog.dismiss();
                // The screen closes 3 s after the stop; only a normal export reopens
                // EditVideoActivity, other types just finish.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShareVideoActivity.this.finish();
                        if (codeType == 1) {
                            Intent intent = new Intent(ShareVideoActivity.this, EditVideoActivity.class);
                            intent.putExtra("project_type_key", projectType);
                            startActivity(intent);
                        }
                    }
                }, 3000);

            }

            @Override
            public void onClickRight(View v) {
                dialog.dismiss();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The share buttons of the layout name their ShareType in their tag.
     */
    public void onViewTap(View view) {
        // A tag that is not a ShareType name makes valueOf throw IllegalArgumentException.
        click(ShareType.valueOf((String) view.getTag()));
    }

    private void startPlayingVideo(String path) {
        videoView.setVideoPath(path);
        videoView.getPlayer().setDisplayModel(0);
        if (videoView != null) {
            videoView.getPlayer().start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an export that is still running when the screen is destroyed.
        if (recorder != null) {
            recorder.stop();
        }
        recorder = null;
        // Only reverse and speed exports release the project's video, music and sticker sources
        // here.
        if (codeType == 2 || codeType == 4) {
            release();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no export running, types other than 1 just finish; a normal export first dismisses
        // a shown tag, and only the next back press leaves for EditVideoActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recorder != null) {
                dialogCancel();
            } else {
                //判断是否是正常编码
                if (codeType != 1) {
                    finish();
                } else {
                    if (tagDialog != null) {//判断是否有tag
                        removeTag();
                    } else {
                        finish();
                        Intent intent = new Intent(this, EditVideoActivity.class);
                        intent.putExtra("project_type_key", projectType);
                        startActivity(intent);
                    }
                }
            }
        }
        // Returns false for every key, the handled back key included.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate) {
            // Runs on the first resume only: the ad area gets 420/800 of the usable height. With a
            // 1600 px screen, a navigation bar, and dip2px giving 100 for 50 dp and 20 for 10 dp,
            // the height is 1500 * 420 / 800 = 787 and bottomMargin is 120.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            int screenHeight = DisplayUtil.getScreenHeight(this);
            if (DisplayUtil.hasNavigationBar(this)) {
                screenHeight -= DisplayUtil.dip2px(this, 50f);
                layoutParams.bottomMargin = DisplayUtil.dip2px(this, 50f);
            }
            // Without a navigation bar the 10 dp is added to whatever margin the layout already
            // had.
            layoutParams.bottomMargin += DisplayUtil.dip2px(this, 10f);
            layoutParams.height = (int) (screenHeight * 420 / 800f);
            adLayout.setLayoutParams(layoutParams);

            // Encoding starts 100 ms after the ad layout is resized; the path label is set in the
            // same post.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeing();
                    if (processText != null && videoProject != null) {
                        String path = videoProject.getSaveVideoPath();
                        processText.setText("Save to : " + path);
                    }
                }
            }, 100);

        }
        isCreate = false;
    }

    /**
     * 分享
     *
     * @param shareType
     */

    private void click(ShareType shareType) {
        // Nothing happens without a project; WEICHAT and YOUKU do nothing, and the remaining
        // values have no case.
        if (videoProject != null) {
            switch (shareType) {
                case INSTAGRAM:
                    SysUtil.openHashtag(this, "sysconfig", "hashtag");
                    break;
                case MORE:
                    try {
                        File file = new File(videoProject.getSaveVideoPath());
                        Uri uri;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The content URI uses the authority package name plus .provider; if
                        // getUriForFile throws, for a file outside the provider's configured
                        // paths, the catch only prints it.
                        uri = FileProvider.getUriForFile(ShareVideoActivity.this,
                                getPackageName() + ".provider", file);
                        shareIntent.setType("video/*");
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//传输图片或者文件
                        startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case WEICHAT:

                    break;
                case YOUKU:

                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Home asks to cancel a running export; otherwise it opens MainActivity and closes this
        // screen.
        if (v == lnGoHome) {
            if (recorder != null) {
                dialogCancel();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }


    /**
     * Constant names must match the String tags of the share views, since onViewTap looks them up
     * with valueOf.
     */
    private enum ShareType {
        INSTAGRAM, MORE, WEIBO, WEICHAT, WHATSAPP, YOUKU, YOUTUBE
    }

}
