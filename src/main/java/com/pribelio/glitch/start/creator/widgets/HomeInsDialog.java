/*
 * A two-button dialog with a title, whose texts, fonts and click actions are set by the caller.
 * onCreate inflates the layout and looks up the three text views. The setters write to those
 * views, so they work only after onCreate has run, which Dialog does when the dialog is created or
 * first shown.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

public class HomeInsDialog extends Dialog {

	private TextView txt_exit_title, txt_exit_cancel, txt_exit_ok;
	
	public HomeInsDialog(Context context) {
		// Applies the dialog style resource looked up by name through IdController.
		super(context, IdController.getIntstyle("dialog"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(IdController.getIntlayout("dialog_instagram"));
		
		txt_exit_title = (TextView) findViewById(IdController.getIntid("txt_exit_title"));
		txt_exit_cancel = (TextView) findViewById(IdController.getIntid("txt_exit_cancel"));
		txt_exit_ok = (TextView) findViewById(IdController.getIntid("txt_exit_ok"));
	}
	
	/**
	 * Set btn cancel
	 */
	public void setBtnCancelListener(int title, Typeface typeface, View.OnClickListener listener) {
		// title is a string resource id; the listener is attached as given, so dismissing the
		// dialog is left to it.
		txt_exit_cancel.setText(title);
		txt_exit_cancel.setTypeface(typeface);
		txt_exit_cancel.setOnClickListener(listener);
	}
	
	/**
	 * Set btn ok
	 */
	public void setBtnOkListener(int title, Typeface typeface, View.OnClickListener listener) {
		txt_exit_ok.setText(title);
		txt_exit_ok.setTypeface(typeface);
		txt_exit_ok.setOnClickListener(listener);
	}
	
	/**
	 * Sets the title from a string resource id with the given typeface.
	 */
	public void setExitTitle(int title, Typeface typeface) {
		txt_exit_title.setText(title);
		txt_exit_title.setTypeface(typeface);
	}

}
