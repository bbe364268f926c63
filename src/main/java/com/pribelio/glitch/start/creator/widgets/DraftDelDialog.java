/*
 * Confirmation dialog built from the dialog_draft_del layout and the dialog style, both found by
 * name through IdController, with a title, a reminder line and ok and cancel buttons. Its views
 * are looked up in onCreate, which Dialog runs on the first show or create, so the setters here
 * can be used only after that point.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

public class DraftDelDialog extends Dialog {

    private TextView exitReminderText, txt_exit_title, txt_exit_cancel, txt_exit_ok;
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;

    public DraftDelDialog(Context context) {
        super(context, IdController.getIntstyle("dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("dialog_draft_del"));

        exitReminderText = (TextView) findViewById(IdController.getIntid("txt_exit_reminder"));
        txt_exit_title = (TextView) findViewById(IdController.getIntid("txt_exit_title"));
        txt_exit_cancel = (TextView) findViewById(IdController.getIntid("txt_exit_cancel"));
        txt_exit_ok = (TextView) findViewById(IdController.getIntid("txt_exit_ok"));
        btn_exit_ok = (FrameLayout) findViewById(IdController.getIntid("btn_exit_ok"));
        btn_exit_cancel = (FrameLayout) findViewById(IdController.getIntid("btn_exit_cancel"));
    }

    /**
     * Fills the view found under the txt_exit_reminder name.
     */
    public void setReminderContext(String msg){
        this.exitReminderText.setText(msg);
    }

    public void setTitleContext(String msg){
        txt_exit_title.setText(msg);
    }

    /**
     * Both buttons share this listener, so it has to tell ok from cancel by the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        btn_exit_ok.setOnClickListener(onClickListener);
        btn_exit_cancel.setOnClickListener(onClickListener);
    }
}
