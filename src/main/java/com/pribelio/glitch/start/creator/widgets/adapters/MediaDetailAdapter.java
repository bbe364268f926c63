/*
 * Shows a list of AlbumFolder entries, one row each, with the entry's path loaded into an image by
 * Glide and two action icons. Taps on the row, the cut icon and the open icon each go by position
 * to the onClickItemFolder listener, when one is set.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.modelss.AlbumFolder;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

public class MediaDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private onClickItemFolder onClickItemFolder;
    /**
     * Kept by reference from the constructor; the row count follows the list's current size.
     */
    private ArrayList<AlbumFolder> mListFolder;

    public void setOnClickItemFolder(onClickItemFolder onClickItemFolder) {
        this.onClickItemFolder = onClickItemFolder;
    }

    public MediaDetailAdapter(Context context, ArrayList<AlbumFolder> listFolder) {
        this.context = context;
        mListFolder = listFolder;
    }

    @Override
    public int getItemCount() {
        return mListFolder.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AllFolderHolder allFolderHolder = (AllFolderHolder) holder;
        // Glide loads straight from the path and shows bg_error_list if the load fails; loading
        // into the same view again replaces the earlier request for a reused row.
        Glide.with(context).load(mListFolder.get(position).getPath()).error(R.drawable.bg_error_list).into(allFolderHolder.imgAvatar);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemFolder != null) {
                    onClickItemFolder.onClick(position);
                }
            }
        });
        allFolderHolder.imgCutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemFolder != null) {
                    onClickItemFolder.onCutImage(position);
                }
            }
        });
        allFolderHolder.imgOpenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemFolder != null) {
                    onClickItemFolder.onOpenImage(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params.
        return new AllFolderHolder(LayoutInflater.from(context).inflate(R.layout.item_details_file, parent, false));
    }

    public class AllFolderHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        ImageView imgCutImage;
        ImageView imgOpenImage;

        public AllFolderHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar_details);
            imgCutImage = (ImageView) itemView.findViewById(R.id.img_cut_file);
            imgOpenImage = (ImageView) itemView.findViewById(R.id.img_open_file);
        }
    }

    /**
     * Three callbacks match the three tap targets of a row; each receives the adapter position.
     */
    public interface onClickItemFolder {
        void onClick(int position);
        void onCutImage(int position);
        void onOpenImage(int position);
    }
}
