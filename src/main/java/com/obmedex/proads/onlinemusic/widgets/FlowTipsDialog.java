/*
 * Builds a two-button prompt from its layout and sets the title and both buttons in the shared
 * text font. Callers fill in the three texts through the setters and register one listener for
 * both buttons. Nothing in the dialog dismisses it on a click, so the listener has to do that.
 */
package com.obmedex.proads.onlinemusic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.R;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

/**
 * A message with a cancel and an OK button; one click listener serves both, told apart by the
 * ids btn_exit_cancel and btn_exit_ok.
 */
public class FlowTipsDialog extends Dialog {
    private final TextView titleText;
    private final TextView cancelButton;
    private final TextView okButton;

    public FlowTipsDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_flow_tips);
        titleText = (TextView) findViewById(R.id.txt_tips_title);
        cancelButton = (TextView) findViewById(R.id.btn_exit_cancel);
        okButton = (TextView) findViewById(R.id.btn_exit_ok);
        // The shared font is read once here, so a later change to MusicSysConfig.TextFont does not
        // reach a dialog that is already built.
        titleText.setTypeface(MusicSysConfig.TextFont);
        cancelButton.setTypeface(MusicSysConfig.TextFont);
        okButton.setTypeface(MusicSysConfig.TextFont);
    }

    public void setTitleContext(String text) {
        titleText.setText(text);
    }

    public void setCancel(String text) {
        cancelButton.setText(text);
    }

    public void setOk(String text) {
        okButton.setText(text);
    }

    /**
     * Replaces any earlier listener on both buttons at once.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
    }
}
