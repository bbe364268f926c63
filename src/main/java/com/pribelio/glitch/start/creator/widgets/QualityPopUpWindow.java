/*
 * A PopupWindow subclass with context, project and list fields, and it adds no behaviour of its
 * own.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.VideoProject;

public class QualityPopUpWindow extends PopupWindow {

    private Context context;
    private VideoProject videoProject;
    private ListView listView;
}
