/*
 * Inflates a panel whose seek bar picks a still-image clip length between 2 and 10 seconds and
 * shows it as seconds text. On confirm, that length is written into frame ranges, and the listener
 * is told which scope was used. setData must run before the confirm button is tapped, because the
 * click handler reads videoProject and videoPart. The txt_ll toggle decides whether confirm
 * applies to every ImageVideoPart in the project or only to the given part. isChange records that
 * confirm was pressed at least once.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class PhotoTimeAdjustView extends FrameLayout {
    private OnPhotoTimeBackListener backListener;
    private TextView durTimeTxt;
    /**
     * Length in milliseconds. The 2000 default is replaced by setData and by every seek bar
     * change.
     */
    private long durTime = 2000;

    private SeekBar durSeekbar ;
    private VideoProject videoProject;
    private ImageVideoPart videoPart;
    private boolean isAllDuration = false;
    private boolean isChange = false;
    private SimpleDateFormat formatter;
    private View textAlllayout;
    private TextView titleTxt;

    public PhotoTimeAdjustView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_time_seek_bar"), this, true);

        // Swallow clicks so they don't reach views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        durSeekbar = (SeekBar)findViewById(IdController.getIntid("pic_duration_seek_bar"));
        durSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..100 maps to 2..10 seconds
                float second = (progress == 0 ? 2 : (2 + (progress * 0.01f * 8)));
                // For example, progress 50 gives 2 + 50 × 0.01 × 8 = 6 seconds, stored as 6000 ms.
                // Progress 0 gives the same 2 seconds that the formula would.
                durTime = (long) (second * 1000);
                String text = formatterTime(durTime) + "s";
                durTimeTxt.setText(text);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(IdController.getIntid("use_cut_ok")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChange = true;
                if (isAllDuration){
                    for (int a = 0; a < videoProject.getVideoPartCount(); a++){
                        VideoPart part = videoProject.getVideoPart(a);
                        if (part instanceof ImageVideoPart){
                            // The duration is divided by the part's frame wait time and truncated
                            // to an int frame count. For example, 6000 / 40 gives 150.
                            part.setFrameRange(0, (int)((double) durTime / part.getFrameWaitTime()));
                        }
                    }
                }else {
                    // In single-part mode, only the part passed to setData is changed.
                    videoPart.setFrameRange(0, (int)((double) durTime / videoPart.getFrameWaitTime()));
                }
                // The listener is optional, and the frame ranges are already set before it is
                // called.
                if (backListener != null){
                    backListener.onPhotoTimeBack(isAllDuration);
                }
            }
        });
        durTimeTxt = (TextView)findViewById(IdController.getIntid("pic_dur_time_txt"));
        titleTxt = (TextView)findViewById(IdController.getIntid("seek_title_txt"));

        setTextface(IdController.getIntid("txt_01s"));
        setTextface(IdController.getIntid("txt_10s"));
        durTimeTxt.setTypeface(VideoApplication.TextFont);
        titleTxt.setTypeface(VideoApplication.TextFont);

        textAlllayout = findViewById(IdController.getIntid("txt_ll"));
        textAlllayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of txt_ll mirrors the flag, so the layout's drawable can show
                // the current scope.
                isAllDuration = !isAllDuration;
                if (isAllDuration){
                    textAlllayout.setSelected(true);
                }else {
                    textAlllayout.setSelected(false);
                }
            }
        });

        // The GMT zone keeps the local offset out of the value, so a millisecond count formats as
        // seconds.millis. For example, 6000 becomes "06.000", and durations from 2 to 10 seconds
        // never reach the 60-second wrap of ss.
        formatter = new SimpleDateFormat("ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    private void setTextface(int viewId){
        ((TextView)findViewById(viewId)).setTypeface(VideoApplication.TextFont);
    }

    /**
     * The double is boxed to a Number, which DateFormat.format treats as epoch milliseconds.
     */
    public String formatterTime(double time){
        return formatter.format(time);
    }

    public boolean isAllDuration() {
        return isAllDuration;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setBackListener(OnPhotoTimeBackListener backListener) {
        this.backListener = backListener;
    }

    public void setData(VideoProject videoProject, ImageVideoPart videoPart){
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        // The part's current length seeds both the text and the seek bar. setProgress calls
        // onProgressChanged when the value changes, and that recomputes durTime from the rounded
        // progress.
        durTime = (long) videoPart.getLengthInTime();
        String text = formatterTime(durTime) + "s";
        durTimeTxt.setText(text);
        float durSecond = durTime / 1000f;
        // This inverts the seek bar mapping. For example, 4000 ms gives (4 − 2) / 0.08 = 25.
        int progerss = Math.round((durSecond - 2) / 0.08f);
        durSeekbar.setProgress(progerss);
    }

    public interface OnPhotoTimeBackListener{
        void onPhotoTimeBack(boolean isAllDuration);
    }
}
