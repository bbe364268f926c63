package com.obmedex.proads.filebrowser.dialog;

import android.view.View;

/**
 * Empties the new-folder name, so the hint (the default name) shows again.
 */
public class ClearInputClickListener implements View.OnClickListener {
    private final NewFolderDialog dialog;

    public ClearInputClickListener(NewFolderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.inputView.setText("");
    }
}
