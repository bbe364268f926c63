/*
 * Shows a dialog with an agree button and a break button that share one click listener, which
 * tells them apart by view id. It also applies the app font to the title, message and both
 * buttons.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

public class CancelWatermarkDialog extends Dialog {

	private View.OnClickListener listener;

	public CancelWatermarkDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(IdController.getIntlayout("dialog_cancel_watermark"));

		// set event
		int txtCancelAgreeId = IdController.getIntid("txt_cancel_agree");
		// The listener is read in `onCreate`, which runs when the dialog is first created.
		// `setOnClickListener` must therefore be called before the dialog is shown, or the buttons
		// get whatever listener was set at that moment.
		findViewById(txtCancelAgreeId).setOnClickListener(listener);
		int txtCancelBreakId = IdController.getIntid("txt_cancel_break");
		findViewById(txtCancelBreakId).setOnClickListener(listener);

		// set font
		((TextView) findViewById(IdController.getIntid("top_text"))).setTypeface(VideoApplication.TextFont);
		((TextView) findViewById(IdController.getIntid("text_content"))).setTypeface(VideoApplication.TextFont);
		((TextView) findViewById(txtCancelAgreeId)).setTypeface(VideoApplication.TextFont);
		((TextView) findViewById(txtCancelBreakId)).setTypeface(VideoApplication.TextFont);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
