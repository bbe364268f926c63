/*
 * Hosts the view_speed layout and its VariableSpeedBar for adjusting one VideoPart's playback
 * speed. setData binds the part and moves the bar to the part's current speed. Each later bar
 * change writes the new speed to the part and forwards it to SpeedViewListener.adjustSpeed, and
 * the back button calls listener.back. setData and setListener must come before user interaction,
 * because both callbacks use videoPart and listener directly. formatTime turns milliseconds, or a
 * frame index mapped onto the part's length, into mm:ss.SS text.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.view.VariableSpeedBar;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class SpeedView extends FrameLayout{

    private SimpleDateFormat formatter;
    private Handler handler = new Handler();

    private VariableSpeedBar variableSpeedBar;

    private float speed = 1f;

    public SpeedView(Context context) {
        super(context);
        iniView();
    }

    private void iniTickView() {

    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_speed"), this, true);

        variableSpeedBar = (VariableSpeedBar) findViewById(IdController.getIntid("variableSpeedBar"));

        findViewById(IdController.getIntid("btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.back();
            }
        });
        // Fires on each speed change. The part's speed is set before the listener is told.
        variableSpeedBar.setListenter(new VariableSpeedBar.OnVaribleSpeedListenter() {
            @Override
            public void onVaribleSpeed(float currentSpeed) {
                Log.e("TAG"," speed="+currentSpeed);
                videoPart.setPlaySpeedMultiple(currentSpeed);
                listener.adjustSpeed(currentSpeed);
            }
        });

        // The time zone is fixed to GMT so that a millisecond count is formatted as a plain
        // duration. Example: 65000 becomes 01:05.00, with no local offset added.
        formatter = new SimpleDateFormat("mm:ss.SS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * The double is boxed and passed to DateFormat.format(Object), which reads the Number as
     * milliseconds.
     */
    public String formatTime(double p){
        return formatter.format(p);
    }

    /**
     * Maps a frame index onto the part's time length. Example: frame 150 of 300 frames with length
     * 10000 gives 0.5 × 10000 = 5000, which formats as 00:05.00.
     */
    public String formatTime(int p){

        float percent = p / (float)videoPart.getFrameLength();
        double progress = percent * videoPart.getLengthInTime();

        return formatter.format(progress);
    }

    public void moveToStart() {
        nowMove = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniTickView();
            }
        });
    }


    private VideoProject videoProject;
    private VideoPart videoPart;
    private int nowFrameNumber;
    private int nowPosition;


    public void release(){
    }

    /**
     * Stores the project, part and frame number. The part's play speed becomes this view's
     * starting speed.
     */
    public void setData(VideoProject videoProject, VideoPart apart, int nowFrameNumber) {
        this.videoProject = videoProject;
        this.videoPart = apart;
        this.nowFrameNumber = nowFrameNumber;

        apart.getVideoSource();
        apart.getFrameLength();
        speed = apart.getPlaySpeedMultiple();
        // Puts the bar at the part's existing speed before any user change.
        variableSpeedBar.setSpeed(speed);

    }

    public void setProgress(double progress){

    }

    private int nowMove;

    private int state;

    /**
     * Callback for the host; this view itself calls back() from the button and adjustSpeed() from
     * the bar.
     */
    public static interface SpeedViewListener {
        public void back();

        public void moveFrameNumber(int where);

        public void moveNowTime(String time);

        public void adjustSpeed(float speed);
    }

    private SpeedViewListener listener;

    public void setListener(SpeedViewListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds to two decimals away from zero. Example: 1.231 becomes 1.24.
     */
    private float arChangeNum(float Num){
        BigDecimal num = new BigDecimal(Num);
        return num.setScale(2, BigDecimal.ROUND_UP).floatValue();
    }
}
