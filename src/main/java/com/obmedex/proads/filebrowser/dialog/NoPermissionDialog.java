/*
 * Dialog that tells the user a folder cannot be written and forwards the cancel or confirm tap to
 * a NoPermissionDialogListener. The folder and storage root passed to the constructor are kept, so
 * the listener can read them back with getFolder and getRoot while handling the tap.
 */
package com.obmedex.proads.filebrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmedex.proads.filebrowser.R;

import java.io.File;

public class NoPermissionDialog extends Dialog implements View.OnClickListener {
    private TextView confirmButton;//确定按钮
    private TextView cancelButton;//取消按钮
    private TextView contentView;//消息提示文本
    private NoPermissionDialogListener listener;
    private File folder;
    private File root;

    public NoPermissionDialog(Context context,File folder,File root) {
        super(context, R.style.dialog);
        this.folder=folder;
        this.root=root;
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_default_folder, null);
        cancelButton = (TextView) layout.findViewById(R.id.dialog_custom_cancel);
        confirmButton = (TextView) layout.findViewById(R.id.dialog_custom_confirm);
        contentView = (TextView) layout.findViewById(R.id.dialog_content);
        // The message resource is filled with two arguments in this order: the folder's absolute
        // path, then the app name.
        contentView.setText(context.getResources().getString(R.string.no_permission_hint,folder.getAbsoluteFile(),context.getResources().getString(R.string.app_name)));
        setContentView(layout);
    }

    public File getFolder(){
        return folder;
    }
    /**
     * 设置监听事件
     */
    public void setClickListener(NoPermissionDialogListener listener) {
        // The listener is stored even when null, but the buttons are wired only for a non-null
        // one; with null they keep whatever wiring they had.
        this.listener=listener;
        if (null != listener) {
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
    }

    public File getRoot(){
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel goes to onClickLeft and confirm to onClickRight.
        if (id == R.id.dialog_custom_cancel) {
            listener.onClickLeft(v);
        } else if (id == R.id.dialog_custom_confirm) {
            listener.onClickRight(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public interface NoPermissionDialogListener{
        void onClickLeft(View v);
        void onClickRight(View v);
    }
}
