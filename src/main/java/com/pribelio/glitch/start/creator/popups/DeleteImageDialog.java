/*
 * Centred confirm dialog for deleting an item, with cancel and delete buttons. onCreate inflates
 * the layout and styles the window, then looks up both text views and registers the dialog itself
 * as their click listener. onClick routes each tap by view id to the callback set through
 * setOnCLickDeleteDialog. onClick does not dismiss the dialog, so the callback has to do that if
 * needed.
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
import android.widget.TextView;

import com.pribelio.glitch.R;

public class DeleteImageDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tvCanCelFile, tvDeleteFile;
    /**
     * Optional; when null, taps on either button do nothing.
     */
    private onCLickDeleteDialog mOnCLickDeleteDialog;

    public void setOnCLickDeleteDialog(onCLickDeleteDialog mOnCLickDeleteDialog) {
        this.mOnCLickDeleteDialog = mOnCLickDeleteDialog;
    }

    public DeleteImageDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_file);
        initStyle();
        // Must run after setContentView, since findViewById only finds views in the inflated
        // layout.
        initData();
    }

    public void initStyle() {

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Full width with height fitted to content; the transparent background lets the layout's
        // own shape show instead of the default dialog frame.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.anim_dialog);
        // Back press cancels the dialog without calling either callback.
        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void initData() {
        initViews();
        initEvent();
    }

    private void initViews() {
        tvCanCelFile = findViewById(R.id.tv_cancel_delete);
        tvDeleteFile = findViewById(R.id.tv_ok_delete);
    }

    private void initEvent() {
        tvCanCelFile.setOnClickListener(this);
        tvDeleteFile.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel_delete:
                if (mOnCLickDeleteDialog != null) {
                    mOnCLickDeleteDialog.onCLickCancel();
                }
                break;
            case R.id.tv_ok_delete:
                if (mOnCLickDeleteDialog != null) {
                    mOnCLickDeleteDialog.onCLickDelete();
                }
                break;
            default:
                break;
        }
    }

    public interface onCLickDeleteDialog {
        void onCLickCancel();

        void onCLickDelete();
    }
}
