/*
 * Inflates a music-source picker. The overridden setOnClickListener sends one listener to four
 * child views (local music, online music, layout_1 and back) instead of the frame itself, so the
 * caller tells them apart by view id.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.glitch.start.creator.application.IdController;

public class SelectMusicView extends FrameLayout {
    public SelectMusicView(Context context) {
        this(context, null);
    }

    public SelectMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("layout_select_music"), this, true);
        // Setting even a null listener makes the view clickable, so taps on the panel's blank area
        // are consumed instead of reaching views behind it.
        findViewById(IdController.getIntid("layout_select_music")).setOnClickListener(null);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The frame itself never gets this listener. Only these four children do.
        findViewById(IdController.getIntid("layout_music_localmusic")).setOnClickListener(l);
        findViewById(IdController.getIntid("layout_online_music")).setOnClickListener(l);
        findViewById(IdController.getIntid("layout_1")).setOnClickListener(l);
        findViewById(IdController.getIntid("img_back")).setOnClickListener(l);
    }
}
