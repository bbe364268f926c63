/*
 * A confirmation dialog for exiting, with a reminder text, a title, and OK and cancel buttons,
 * shown in the "dialog" style. onCreate inflates the layout, looks up the views and gives their
 * texts the app's dialog font. Dialog runs onCreate on the first show or create, and the setters
 * below need the views it finds, so they work only after that.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class ExitDialog extends Dialog {


    private TextView txt_exit_title;
    private TextView txt_exit_ok;
    private TextView txt_exit_cancel;
    private TextView exitReminderText;
    private FrameLayout btn_exit_cancel;
    private FrameLayout btn_exit_ok;

    public ExitDialog(Context context) {
        super(context, IdController.getIntstyle("dialog"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("dialog_video_exit"));
        exitReminderText= (TextView) findViewById(IdController.getIntid("txt_exit_reminder"));
        txt_exit_title= (TextView) findViewById(IdController.getIntid("txt_exit_title"));
        txt_exit_cancel= (TextView) findViewById(IdController.getIntid("txt_exit_cancel"));
        txt_exit_ok= (TextView) findViewById(IdController.getIntid("txt_exit_ok"));
        btn_exit_ok= (FrameLayout) findViewById(IdController.getIntid("btn_exit_ok"));
        btn_exit_cancel= (FrameLayout) findViewById(IdController.getIntid("btn_exit_cancel"));
        exitReminderText.setTypeface(VideoApplication.DialogFont);
        txt_exit_title.setTypeface(VideoApplication.DialogFont);
        txt_exit_cancel.setTypeface(VideoApplication.DialogFont);
        txt_exit_ok.setTypeface(VideoApplication.DialogFont);
        // With SysConfig.isChina set, the title is held to a 200dp width and centred, instead of
        // the layout's own size.
        if(SysConfig.isChina){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getContext(),200),ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity= Gravity.CENTER;
            txt_exit_title.setLayoutParams(layoutParams);
        }
    }
    /**
     * Both buttons get the same listener, so it must tell OK from cancel by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }
    /**
     * Replaces the text set by the layout; call this only after onCreate has run.
     */
    public void setTitleContext(String string){
        txt_exit_title.setText(string);
    }
    public void setReminderContext(String string){
        exitReminderText.setText(string);
    }
}
