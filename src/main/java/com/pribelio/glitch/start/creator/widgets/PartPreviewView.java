/*
 * Shows one video part as a horizontal strip of thumbnails with a tick ruler, and turns the
 * strip's scroll offset into a frame number and a play time. setData must run first: it builds the
 * adapter from the part's preview grabber and scrolls to the given frame. After that, each user
 * scroll adds to nowMove and is converted to a frame inside the part and a frame across the whole
 * project, and both are reported to the listener. The dial seek bar changes thumbnail density
 * through setThumbCount, which rebuilds the adapter and re-scrolls so the current frame keeps its
 * place. nowMove is the shared pixel offset that scrolling, setProgress, moveToStart and the ruler
 * all read or update.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.adapters.PreviewAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 视频片段预览
 */
public class PartPreviewView extends FrameLayout {

    private Handler handler = new Handler();
    private VideoPart videoPart;
    private RecyclerView recyclerView;
    private PreviewAdapter previewAdapter;
    private MediaPlayerController videoSource;
    private PartPreviewListener listener;
    private TickView3 tickView;
    /**
     * Frame index inside this part, not across the project. When it comes from scrolling it is
     * clamped to 0..frameLength-1. split and setThumbCount use it.
     */
    private int nowFrameNumber;
    /**
     * Horizontal scroll in pixels from the start of the strip. Dividing it by the adapter's strip
     * width gives the fraction of the part.
     */
    private int nowMove;
    /**
     * Last dial position handled, so a repeated onChanged with the same position does nothing.
     */
    private int nowPosition;
    /** 列表滚动状态 */
    private int state;
    private DialSeekBar1 dialSeekBar;
    private VideoProject videoProject;
    private SimpleDateFormat formatter;

    public PartPreviewView(Context context) {
        super(context);
        iniView();
    }

    /**
     * 初始化刻度尺
     */
    private void iniTickView() {
        // Before setData creates an adapter there is no strip width to copy, so the ruler is left
        // as is.
        if (previewAdapter == null) {
            return;
        }
        // The ruler is as wide as the thumbnail strip. Its start sits at half the screen width
        // minus the current scroll, e.g. screen 1080 and nowMove 200 give a left margin of 340.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tickView.getLayoutParams();
        param.width = previewAdapter.getShowPartWidth();
        param.leftMargin = DisplayUtil.getScreenWidth(getContext()) / 2 - nowMove;
        tickView.setLayoutParams(param);
    }

    /**
     * 初始化view
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_part_preview"), this, true);

        findViewById(IdController.getIntid("btn_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.close();
            }
        });
        findViewById(IdController.getIntid("btn_tram")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.split();
            }
        });
        recyclerView = (RecyclerView) findViewById(IdController.getIntid("recycler_view"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tickView = (TickView3) findViewById(IdController.getIntid("tick_view"));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Kept so onScrolled can tell user scrolling from the programmatic scrollBy calls
                // made while idle.
                state = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 0 为静止状态
                if (state != 0 && videoPart != null && videoProject != null) {
                    // Example: strip width 600 and nowMove 150 give a fraction of 0.25; with 100
                    // frames that is frame 25.
                    nowMove += dx;
                    float moveToPart = (float) nowMove / previewAdapter.getShowPartWidth();
                    float moveToFrame = videoPart.getFrameLength() * moveToPart;
                    // Scrolling to the very end gives fraction 1.0, which would be frame 100 of
                    // 100, so it is pulled back to the last valid frame, 99.
                    if (moveToFrame >= videoPart.getFrameLength()) {
                        moveToFrame = videoPart.getFrameLength() - 1;
                    }
                    nowFrameNumber = (int) moveToFrame;

                    // Adds the frame lengths of every part before this one, matched by identity,
                    // to get a project-wide frame. E.g. earlier parts of 120 and 80 frames plus
                    // local frame 25 give 225.
                    float everyFrameNumber = moveToFrame;
                    for (VideoPart vp : videoProject.getVideoParts()) {
                        if (vp == videoPart) {
                            break;
                        }
                        everyFrameNumber += vp.getFrameLength();
                    }
                    if (listener != null) {
                        listener.moveFrameNumber((int) everyFrameNumber);
                        // Time is the same fraction of the part's length, so a 4000 ms part at
                        // 0.25 reports 1000 ms, formatted as 00:01.000.
                        double dTime = moveToPart * videoPart.getLengthInTime();
                        String nowTime = formatter.format(dTime);
                        listener.moveNowTime(nowTime);
                    }
                }

                // Runs for every scroll, programmatic ones included, so the ruler moves left by
                // exactly what the thumbnails move and stays aligned with them.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tickView.getLayoutParams();
                param.leftMargin -= dx;
                tickView.setLayoutParams(param);
            }

        });

        dialSeekBar = (DialSeekBar1) findViewById(IdController.getIntid("dial_seek_bar"));
        dialSeekBar.setNowPosition(0);
        dialSeekBar.setListener(new DialSeekBar.onSeekBarListener() {
            @Override
            public void onChanged(int position) {
                if (nowPosition != position) {
                    // The dial position sets the density in steps of six: position 0 gives 6
                    // thumbnails and position 2 gives 18.
                    setThumbCount((position + 1) * 6);
                    nowPosition = position;
                    if (listener != null) {
                        listener.adjustDialSeek();
                    }
                }
            }
        });

        // format(Number) reads the value as milliseconds since the epoch. With the UTC zone this
        // prints elapsed time, e.g. 83500 becomes 01:23.500. Whole hours are dropped because the
        // pattern has no hour field.
        formatter = new SimpleDateFormat("mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    public String formatTime(double thisTime) {
        return formatter.format(thisTime);
    }

    public String formatTime(int frameNumber) {
        // Converts a frame inside the part to its time, e.g. frame 50 of 100 in a 4000 ms part
        // gives 2000 ms, shown as 00:02.000. Needs setData to have set videoPart.
        double moveToPart = frameNumber / (float) videoPart.getFrameLength();
        double dTime = moveToPart * videoPart.getLengthInTime();
        return formatter.format(dTime);
    }

    /**
     * 获取视频片段
     */
    public VideoPart getVideoPart() {
        return videoPart;
    }

    /**
     * 移动到开始
     */
    public void moveToStart() {
        // Scrolls back by the whole accumulated offset. onScrolled still shifts the ruler by the
        // same amount.
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the ruler is resized after the current layout pass has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }

    /**
     * 释放资源
     */
    public void release() {
        if (previewAdapter == null) {
            return;
        }
        previewAdapter.release();
    }

    /**
     * 设置数据
     */
    public void setData(VideoProject project, VideoPart videoPart, int frameNumber) {
        if (project == null || videoPart == null || getContext() == null) {
            return;
        }
        videoProject = project;
        this.videoPart = videoPart;
        // These fields are kept even when the grabber check below returns early, so split still
        // works without a preview strip.
        nowFrameNumber = frameNumber;

        videoSource = videoPart.getVideoSource();
        if (videoSource == null || videoSource.getPreviewGrabber() == null) {
            return;
        }
        previewAdapter = new PreviewAdapter(getContext(), videoPart, videoSource.getPreviewGrabber());
        recyclerView.setAdapter(previewAdapter);
        // Starting offset from the frame, e.g. frame 30 of 120 with an 800 px strip gives 200 px.
        float moveTo = nowFrameNumber / (float) videoPart.getFrameLength();
        nowMove = Math.round(moveTo * previewAdapter.getShowPartWidth());
        // Deferred so the scroll runs after the new adapter has laid out items it can move.
        // Scrolling while idle does not report frames to the listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
            }
        });
        tickView.setTotalTime((long) videoPart.getLengthInTime());
    }

    /**
     * 设置监听器
     */
    public void setListener(PartPreviewListener listener) {
        this.listener = listener;
    }

    /**
     * 设置进度
     */
    public void setProgress(double position) {
        // position uses the same unit as getLengthInTime and needs the adapter from setData. Only
        // forward moves of at least one pixel scroll, e.g. width 600, fraction 0.5, nowMove 280
        // gives a 20 px scroll. Negative moves are ignored.
        float moveTo = (float) (position / videoPart.getLengthInTime());
        float showWidth = previewAdapter.getShowPartWidth();
        nowFrameNumber = (int) (videoPart.getFrameLength() * moveTo);
        float move = showWidth * moveTo - nowMove;
        if (move >= 1) {
            int dx = Math.round(move);
            recyclerView.scrollBy(dx, 0);
            nowMove += dx;
        }
    }

    /**
     * 设置缩略图数
     */
    public void setThumbCount(int thumbCount) {
        if (previewAdapter == null) {
            return;
        }
        previewAdapter.setThumbCount(thumbCount);
        // Setting the adapter again makes the list rebuild its items at the new thumbnail width.
        recyclerView.setAdapter(previewAdapter);
        // The offset is recomputed from the frame so the same frame keeps its place, e.g. frame 25
        // of 100 with a new 1200 px strip gives 300 px.
        float moveTo = nowFrameNumber / (float) videoPart.getFrameLength();
        nowMove = Math.round(moveTo * previewAdapter.getShowPartWidth());
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
                iniTickView();
            }
        });
    }

    /**
     * 分割片段
     */
    public VideoPart split() {
        if (videoPart == null) {
            return null;
        }
        // Splits the part at the frame last reached by scrolling, setProgress or setData.
        return videoPart.split(nowFrameNumber);
    }

    /**
     * 视频片段预览监听器
     */
    public interface PartPreviewListener {
        /**
         * moveFrameNumber receives the project-wide frame, and moveNowTime receives the formatted
         * time inside the part.
         */
        void close();

        void split();

        void adjustDialSeek();

        void moveNowTime(String time);

        void moveFrameNumber(int frameNumber);
    }

}
