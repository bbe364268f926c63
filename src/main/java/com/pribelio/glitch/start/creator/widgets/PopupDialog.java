/*
 * Shows a popup with edit, move, copy and delete buttons and a small triangle pointer, and hides
 * delete and move when onePart is set. setOnClickListener and setTriangleMaginLeft look up views
 * in the content set in onCreate, so they need the dialog to have been created first (after
 * show()).
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class PopupDialog extends Dialog {
    private View triangle;
    private boolean onePart;
    public PopupDialog(Context context, boolean onePart, int themeResId) {
        super(context, themeResId);
        this.onePart = onePart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(IdController.getIntlayout("dialog_popup"));
        triangle = findViewById(IdController.getIntid("popup_triangle"));
        if (onePart) {
            findViewById(IdController.getIntid("btn_del")).setVisibility(View.GONE);
            findViewById(IdController.getIntid("btn_move")).setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves all four buttons, so callers tell the buttons apart by view id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        findViewById(IdController.getIntid("btn_edit")).setOnClickListener(onClickListener);
        findViewById(IdController.getIntid("btn_move")).setOnClickListener(onClickListener);
        findViewById(IdController.getIntid("btn_copy")).setOnClickListener(onClickListener);
        findViewById(IdController.getIntid("btn_del")).setOnClickListener(onClickListener);
    }

    /**
     * The input is an x position in pixels. Subtracting 6dp, half the 12dp triangle width, centres
     * the triangle on it. The result is clamped to between 6dp and 160dp. For example, at density
     * 2 an input of 100 px gives a margin of 88 px, and an input of 10 gives 12 px.
     */
    public void setTriangleMaginLeft(int MagingLeft) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), 12), DisplayUtil.dpToPx(getContext(), 6));
        int leftMaging = MagingLeft - DisplayUtil.dpToPx(getContext(), 6);
        if (leftMaging > DisplayUtil.dpToPx(getContext(), 160)) {
            leftMaging = DisplayUtil.dpToPx(getContext(), 160);
        } else if (leftMaging < DisplayUtil.dpToPx(getContext(), 6)) {
            leftMaging = DisplayUtil.dpToPx(getContext(), 6);
        }
        layoutParams.leftMargin = leftMaging;
        triangle.setLayoutParams(layoutParams);
    }
}
