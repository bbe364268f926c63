/*
 * Inflates a bottom bar of video edit tools, widens its inner edit bar from the screen width, and
 * hands one click listener to the root view and to each of the nine tool buttons. The bar width is
 * set once, at construction. The caller tells clicks apart by the id of the clicked view.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VideoEditBottomView extends FrameLayout {
    private Handler handler = new Handler();
    private boolean isCut;
    private ImageView cutImage;
    private View cutButton;
    private View.OnClickListener listener;

    public VideoEditBottomView(Context context) {
        super(context);
        iniView();
    }

    public VideoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(IdController.getIntlayout("view_video_edit"), this, true);
        cutButton = findViewById(IdController.getIntid("btn_trim"));

        // The edit bar is sized for 6 of 5.5 visible buttons, but never narrower than the screen minus the margin
        int width = (int) ((DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 50)) / 5.5f * 6);
        FrameLayout.LayoutParams params;
        // Worked example at density 1: on a 360 px screen the candidate is 310 / 5.5 * 6 = 338,
        // and 360 > 338, so the bar takes 310 px. On a 720 px screen the candidate is 670 / 5.5 *
        // 6 = 730, which is kept, so the bar ends up wider than the screen.
        if (DisplayUtil.getScreenWidth(getContext()) > width) {
            params = new FrameLayout.LayoutParams(DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 50), FrameLayout.LayoutParams.MATCH_PARENT);
            // width is reset here so the minimum width set below equals the width given in the
            // layout params.
            width = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dip2px(getContext(), 50);
        } else {
            params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        View editBarLayout = findViewById(IdController.getIntid("edit_bar_layout"));
        editBarLayout.setLayoutParams(params);
        editBarLayout.setMinimumWidth(width);
    }

    public void setCutEnable(final boolean is) {
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The root view gets the same listener, so a tap on the bar outside the buttons reaches
        // the caller too. Each call replaces the listener on all ten views.
        super.setOnClickListener(l);
        listener = l;

        findViewById(IdController.getIntid("btn_hide")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_copy")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_trim")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_speed")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_rotate")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_flip")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_mirror")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_reversed")).setOnClickListener(l);
        findViewById(IdController.getIntid("btn_mute")).setOnClickListener(l);
    }
}
