/*
 * Shows a list of FileItem rows in a RecyclerView, with a case-insensitive name filter and
 * fast-scroll section letters. The list given to the constructor is kept as files and also starts
 * as filteredFiles. FileFilter builds a new visible list from files, and publishResults swaps it
 * in and redraws. getItemCount, onBindViewHolder and getSectionName all read filteredFiles. Each
 * holder attaches a FolderClickListener to its row view, onBindViewHolder tags that view with the
 * bound position, and clickListener holds whatever setOnFileClickListener was given.
 */
package com.obmedex.proads.filebrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.obmedex.proads.filebrowser.R;
import com.obmedex.proads.filebrowser.model.FileItem;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter to render folders and files in the RecyclerView
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> implements Filterable, FastScrollRecyclerView.SectionedAdapter {
    private FileFilter filter;
    private Context context;
    /**
     * Full, unfiltered list; performFiltering always searches this one, never the currently
     * visible list.
     */
    List<FileItem> files;
    /**
     * Visible list; it is the same object as files until a filter result replaces it.
     */
    List<FileItem> filteredFiles;
    OnFileClickListener clickListener;

    public interface OnFileClickListener {
        void onFileClick(FileItem file, int pos);
    }

    public @Override String getSectionName(int position) {
            // Fast-scroll label is the first character of the underlying File's name, upper-cased,
            // so "notes.txt" shows "N"; it uses the File name, not the display name from
            // getName().
            return Character.toString(filteredFiles.get(position).getFile().getName().charAt(0)).toUpperCase();
    }

    private class FileFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterString) {
            FilterResults results = new FilterResults();
            // A null or empty query gives back the full list object itself rather than a copy.
            if (filterString == null || filterString.length() <= 0) {
                results.count = files.size();
                results.values = files;
            } else {
                List<FileItem> filteredList = new ArrayList<>();
                for (FileItem file: files) {
                    // Case-insensitive substring match on the File name: the query "doc" keeps
                    // both "MyDocs" and "readme.DOC".
                    if (file.getFile().getName().toLowerCase().contains(filterString.toString().toLowerCase()))
                        filteredList.add(file);
                }
                results.count = filteredList.size();
                results.values = filteredList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence filterString, FilterResults result) {
            // Runs after filtering; replacing filteredFiles and then calling notifyDataSetChanged
            // redraws every row from the new list.
            filteredFiles = (ArrayList<FileItem>) result.values;
            notifyDataSetChanged();
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView modifiedView;
        public ImageView iconView;
        public View folderView;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.filename);
            modifiedView = (TextView) itemView.findViewById(R.id.filemodifiedinfo);
            iconView = (ImageView) itemView.findViewById(R.id.file_icon);
            folderView = itemView.findViewById(R.id.layout_folder);
            folderView.setOnClickListener(new FolderClickListener(this,FileListAdapter.this));
        }
    }

    public FileListAdapter(List<FileItem> files, Context context) {
        this.files = files;
        this.filteredFiles = files;
        this.context = context;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public Filter getFilter() {
            // Created on first request and reused, so repeated filter calls share one FileFilter.
            if (filter == null) {
                filter = new FileFilter();
            }
            return filter;
    }

    @Override
    public int getItemCount() {
        return filteredFiles.size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        FileItem file = filteredFiles.get(holder.getAdapterPosition());
        // Tags the clickable row view, the one that got FolderClickListener in the holder
        // constructor, with this row's position.
        holder.folderView.setTag(R.id.tag_first_id, position);
        holder.iconView.setImageResource(file.getIconRes());
        holder.modifiedView.setText(filteredFiles.get(holder.getAdapterPosition()).getModifiedInfo());
        holder.nameView.setText(file.getName());
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View folderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_item, parent, false);
        return new FileViewHolder(folderView);
    }
}
