/*
 * Centred read-only dialog showing a folder's name, date and size. The three strings are captured
 * in the constructor and written into the layout's text views during onCreate. There is no setter,
 * so the text is fixed at construction, and the type label is always the literal "Folder".
 */
package com.pribelio.glitch.start.creator.popups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pribelio.glitch.R;

public class InfoImageDialog extends Dialog {
    private Context activity;
    private TextView tvNameStyleInfo, tvSizeInfo, tvDateInfo, tvNameFolderInfo;
    private String mNameFolder, mDateFolder, mSizeFolder;

    /**
     * Takes an Activity rather than any Context; the strings are shown as given, and a null one
     * leaves its text view empty.
     */
    public InfoImageDialog(Activity context, String mNameFolder, String mDateFolder, String mSizeFolder) {
        super(context);
        activity = context;
        this.mNameFolder = mNameFolder;
        this.mDateFolder = mDateFolder;
        this.mSizeFolder = mSizeFolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info_file);
        initStyle();
        // Runs after setContentView so that the lookups find views in the inflated layout.
        initViews();
    }

    public void initStyle() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.anim_dialog);
        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        tvNameStyleInfo = findViewById(R.id.tv_style_info);
        tvSizeInfo = findViewById(R.id.tv_size_info);
        tvDateInfo = findViewById(R.id.tv_date_info);
        tvNameFolderInfo = findViewById(R.id.tv_name_folder_info);
        // Fixed label, independent of the constructor arguments.
        tvNameStyleInfo.setText("Folder");
        tvSizeInfo.setText(mSizeFolder);
        tvDateInfo.setText(mDateFolder);
        tvNameFolderInfo.setText(mNameFolder);
    }
}
