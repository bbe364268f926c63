/*
 * Reverses a video part and shows progress while it is encoded. prepare stores the project, part
 * and listener and switches the project into reverse mode. The start button then runs
 * startReverse, which picks a recorder and drives the UI through CodingListener callbacks. On
 * start, cancelling is locked and a second cancel button appears. stop reports the output path and
 * resets the mode. onError retries once with VideoReverseRecorder before giving up. Output paths
 * go into a static list, so delReverseVideo can delete the outputs of every dialog in the process.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.view.RoundProgress;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.tools.ReverseEncoder;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.tools.VideoReverseRecorder;

public class ReverseDialog extends Dialog {
    private Context context;
    /**
     * Static, so the list is shared by all instances. It gains an entry each time a recording
     * starts, and delReverseVideo deletes the files but leaves the entries in place.
     */
    private static List<String> VideoPathList = new ArrayList<>();
    private RoundProgress roundProgress;
    private TextView dialogContent;
    private TextView cancal;
    private TextView cancal2;
    private TextView progressTxt;
    private TextView start;
    private LinearLayout cancelLayout;

    private VideoProject videoProject;
    private VideoPart videoPart;

    private VideoRecorder recorder;

    private DecimalFormat df = new DecimalFormat("#0.0");

    private ReverseDialogListener dialogListener;

    public interface ReverseDialogListener{
        void finish(String savePath);
        void cancel();
    }

    public ReverseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Null entries and files that no longer exist are skipped, and the result of each delete is
     * ignored.
     */
    public static void delReverseVideo(){
        if (VideoPathList != null){
            for (String path : VideoPathList){
                if (path != null){
                    File file = new File(path);
                    if (file.exists()){
                        file.delete();
                    }
                }
            }
        }
    }

    private void startReverse(){
        // ReverseEncoder is used only on API 18 and up. Older devices go straight to
        // VideoReverseRecorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recorder = new ReverseEncoder(videoProject, videoPart, null);
        }else {
            recorder = new VideoReverseRecorder(videoProject, videoPart, null);
        }
        // Creates the output folder before recording starts, and ignores the result of mkdirs.
        File file = new File("/sdcard/StarVideo");
        if (!file.exists())file.mkdirs();
        recorder.start(new CodingListener() {
            @Override
            public void codingProgress(int progress) {
                // The round progress view takes the raw 0 to 1000 value, while the text shows a
                // percentage.
                roundProgress.setProgress(progress);
                // Progress runs from 0 to 1000: 437 becomes 43.7, shown as "43.70%". ROUND_HALF_UP
                // rounds to the nearest value at two decimals.
                BigDecimal bigDecimal = new BigDecimal(progress / 1000f * 100);
                float num = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                progressTxt.setText(String.format(Locale.US, "%.2f", num) + "%");
                // The text stays grey until the first nonzero progress, then turns blue.
                progressTxt.setTextColor(progress > 0 ? 0xFF3290FF : 0xFFd5d5d5);
            }

            @Override
            public void start() {
                // While encoding runs, the back key can't close the dialog. The only way out is
                // the cancel2 button shown below.
                setCancelable(false);
                dialogContent.setText(context.getResources().getString(IdController.getIntstring("transcoding")));
                String path = videoProject.getSaveVideoPath();
                // The save path is recorded when encoding starts, so outputs that are stopped or
                // fail partway are still deleted later.
                VideoPathList.add(path);
                cancelLayout.setVisibility(View.GONE);
                cancal2.setVisibility(View.VISIBLE);
            }

            @Override
            public void stop() {
                // The listener is given the finished output path before the dialog closes and
                // reverse mode is cleared.
                setCancelable(true);
                if (dialogListener != null){
                    dialogListener.finish(videoProject.getSaveVideoPath());
                }
                dismiss();
                videoProject.setReverseMode(VideoReverse.ReverseType.NONE);
                recorder = null;
            }

            @Override
            public void onError() {
                setCanceledOnTouchOutside(true);
                // Where the encoder can't start, the FFmpeg reverse recorder takes over.
                if (recorder instanceof ReverseEncoder) {
                    // Passing this reuses the same callbacks, so the fallback drives the same UI.
                    // A second error now comes from a VideoReverseRecorder and takes the else
                    // branch, so the fallback is tried at most once.
                    recorder = new VideoReverseRecorder(videoProject, videoPart, null);
                    recorder.start(this);
                } else {
                    setCancelable(true);
                    dismiss();
                    videoProject.setReverseMode(VideoReverse.ReverseType.NONE);
                    recorder = null;
                    if (dialogListener != null){
                        dialogListener.cancel();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("dialog_reverse"));

        roundProgress = (RoundProgress) findViewById(IdController.getIntid("progress"));
        dialogContent = (TextView) findViewById(IdController.getIntid("dialog_custom_content"));
        cancal = (TextView) findViewById(IdController.getIntid("dialog_custom_cancel"));
        start = (TextView) findViewById(IdController.getIntid("dialog_custom_confirm"));
        cancal2 = (TextView) findViewById(IdController.getIntid("cancel"));
        cancelLayout = (LinearLayout) findViewById(IdController.getIntid("cancel_layout"));
        progressTxt = (TextView) findViewById(IdController.getIntid("progress_text"));


        cancal.setTypeface(VideoApplication.TextFont);
        start.setTypeface(VideoApplication.TextFont);
        cancal2.setTypeface(VideoApplication.TextFont);
        progressTxt.setTypeface(VideoApplication.TextFont);
        dialogContent.setTypeface(VideoApplication.ThemeFont);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReverse();
            }
        });
        cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling mid-encode closes the dialog, clears reverse mode, stops any running
                // recorder and tells the listener.
                dismiss();
                videoProject.setReverseMode(VideoReverse.ReverseType.NONE);
                if (recorder != null){
                    recorder.stop();
                }
                if (dialogListener != null){
                    dialogListener.cancel();
                }
            }
        });
        dialogContent.setText(context.getResources().getString(IdController.getIntstring("is_transcoding")));

        // Before encoding, an outside touch does not close the dialog but the back key does.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }


    /**
     * Call before the start button is tapped, since startReverse reads both fields. Only stop(),
     * an error of the last recorder and the cancel2 button set the mode back to NONE.
     */
    public void prepare(VideoProject videoProject, VideoPart videoPart, ReverseDialogListener listener){
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        // Both the mode and the type are set on the project the recorder is built from, so they
        // are in place before startReverse reads it.
        videoProject.setReverseMode(VideoReverse.ReverseType.REVERSE);
        videoProject.setReverseType(VideoReverse.ReverseMode.REVERSE);
        this.dialogListener = listener;


    }

}
