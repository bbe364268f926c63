/*
 * Bottom-anchored menu for a saved draft video with edit, delete and share entries. onCreate
 * inflates the layout, styles the window at full width, finds the three rows and registers the
 * dialog as their click listener. onClick matches the tapped view by reference and forwards it to
 * the callback set with setOnClickMenuItem. The dialog does not dismiss itself on a tap.
 */
package com.pribelio.glitch.start.creator.popups;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.pribelio.glitch.R;

public class MenuDraftDialog extends Dialog implements View.OnClickListener {

    private LinearLayout lnEditVideo, lnOpenVideo, lnShareVideo;
    /**
     * Optional listener; when null, taps on the rows are ignored.
     */
    private onClickMenuItem onClickMenuItem;

    public void setOnClickMenuItem(MenuDraftDialog.onClickMenuItem onClickMenuItem) {
        this.onClickMenuItem = onClickMenuItem;
    }

    public MenuDraftDialog(Context context) {
        super(context);
    }

    /**
     * Lets the caller supply a theme resource instead of the default dialog theme.
     */
    public MenuDraftDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu_draft);
        initStyle();
        initViews();
        initEvent();
    }

    public void initStyle() {

        Window window = getWindow();
        window.setWindowAnimations(R.style.anim_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        lnEditVideo = findViewById(R.id.ln_edit_video);
        // The field lnOpenVideo holds the ln_delete_video row, and onClick sends its taps to
        // onClickDeleteVideo.
        lnOpenVideo = findViewById(R.id.ln_delete_video);
        lnShareVideo = findViewById(R.id.ln_share_video);
    }

    private void initEvent() {
        lnEditVideo.setOnClickListener(this);
        lnOpenVideo.setOnClickListener(this);
        lnShareVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the stored rows, so this relies on initViews having run;
        // any other view falls through without effect.
        if (v == lnEditVideo) {
            if (onClickMenuItem != null) {
                onClickMenuItem.onClickEditVideo();
            }
        } else if (v == lnOpenVideo) {
            if (onClickMenuItem != null) {
                onClickMenuItem.onClickDeleteVideo();
            }
        } else if (v == lnShareVideo) {
            if (onClickMenuItem != null) {
                onClickMenuItem.onClickShareVideo();
            }
        }
    }

    public interface onClickMenuItem {
        void onClickEditVideo();

        void onClickDeleteVideo();

        void onClickShareVideo();
    }
}
