/*
 * Confirmation dialog built from the dialog_draft_bad layout and the dialog style, both found by
 * name through IdController, with the title and button labels set in VideoApplication.DialogFont.
 * Its views are looked up in onCreate, which Dialog runs on the first show or create, so
 * setTitleContext and setOnClickListener work only after that point.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

public class DraftBadDialog extends Dialog {

    private TextView txt_exit_title, txt_exit_cancel, txt_exit_ok;
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;

    public DraftBadDialog(Context context) {
        super(context, IdController.getIntstyle("dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("dialog_draft_bad"));

        txt_exit_title = (TextView) findViewById(IdController.getIntid("txt_exit_title"));
        txt_exit_cancel = (TextView) findViewById(IdController.getIntid("txt_exit_cancel"));
        txt_exit_ok = (TextView) findViewById(IdController.getIntid("txt_exit_ok"));
        btn_exit_ok = (FrameLayout) findViewById(IdController.getIntid("btn_exit_ok"));
        btn_exit_cancel = (FrameLayout) findViewById(IdController.getIntid("btn_exit_cancel"));

        txt_exit_title.setTypeface(VideoApplication.DialogFont);
        txt_exit_cancel.setTypeface(VideoApplication.DialogFont);
        txt_exit_ok.setTypeface(VideoApplication.DialogFont);
    }

    public void setTitleContext(String msg){
        txt_exit_title.setText(msg);
    }

    /**
     * One listener serves both buttons, so it has to tell ok from cancel by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }
}
