package com.obmedex.proads.filebrowser.adapter;

import android.view.View;

import com.obmedex.proads.filebrowser.R;

/**
 * A row's click: reports the shown (possibly filtered) item at the position the row was bound to.
 */
public class FolderClickListener implements View.OnClickListener {
    private final FileListAdapter.FileViewHolder holder;
    private final FileListAdapter adapter;

    public FolderClickListener(FileListAdapter.FileViewHolder holder, FileListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tag_first_id);
        int pos = tag instanceof Integer ? (Integer) tag : holder.getAdapterPosition();
        if (adapter.clickListener != null && pos >= 0 && pos < adapter.filteredFiles.size()) {
            adapter.clickListener.onFileClick(adapter.filteredFiles.get(pos), pos);
        }
    }
}
