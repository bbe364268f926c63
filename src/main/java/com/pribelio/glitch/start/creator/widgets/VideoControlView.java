/*
 * Playback control bar holding current-time and total-time labels in VideoApplication.TimeFont, a
 * VideoProgress bar starting at position 0, and a play/back button. Callers push the time text and
 * progress in; setNowTime appends " / " so the two labels read as "now / total". Drag events on
 * the bar reach callers through setVideoProgressControListener.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.view.VideoProgress;

public class VideoControlView extends FrameLayout {
    private TextView nowTime, totalTime;
    private int allTime=0;
    private VideoProgress videoProgress;
    public VideoControlView(Context context) {
        super(context);
        iniView();
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_video_control"), this, true);

        nowTime = (TextView) findViewById(IdController.getIntid("txt_now_time"));
        totalTime = (TextView) findViewById(IdController.getIntid("txt_total_time"));
        nowTime.setTypeface(VideoApplication.TimeFont);
        totalTime.setTypeface(VideoApplication.TimeFont);
        videoProgress=(VideoProgress) findViewById(IdController.getIntid("video_progress"));
        videoProgress.setPosition(0);
    }


    public void setNowTime(String time) {
        // The separator is part of this label, so the total-time label holds only the time text.
        nowTime.setText(time+" / ");
    }

    public void setTotalTime(String time) {
        totalTime.setText(time);
    }

    /**
     * p is handed to VideoProgress.setPosition unchanged; its scale is whatever VideoProgress
     * uses.
     */
    public void setProgress(int p){
        videoProgress.setPosition(p);
    }


    public  void setVideoProgressControListener(VideoProgress.OnControlListener listener){
        videoProgress.setListener(listener);
    }

    /**
     * Has the same effect as setVideoIsCanMove; both toggle whether the bar can be dragged.
     */
    public void setVideoProgressEnabled(boolean canMove){
        videoProgress.setCanMove(canMove);
    }

    /**
     * The listener is attached to the btn_play_back child rather than to this view itself.
     */
    @Override
    public void setOnClickListener(OnClickListener listener){
        findViewById(IdController.getIntid("btn_play_back")).setOnClickListener(listener);
    }

    public void setVideoIsCanMove(boolean isCanMove){
        videoProgress.setCanMove(isCanMove);
    }
}
