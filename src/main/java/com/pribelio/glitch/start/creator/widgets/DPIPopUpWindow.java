/*
 * Builds a popup window that keeps the context and video project it was created with; the
 * constructor only stores them.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.VideoProject;

public class DPIPopUpWindow extends PopupWindow {

	private ListView listView;
	private Context context;
	private VideoProject videoProject;

	public DPIPopUpWindow(Context context,VideoProject videoProject) {
		super(context);
		this.context = context;
		this.videoProject = videoProject;
	}

}
