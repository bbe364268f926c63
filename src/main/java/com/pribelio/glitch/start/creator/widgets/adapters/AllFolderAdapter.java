/*
 * Shows one row per AlbumFolder: its first picture as a Glide thumbnail, its name and its picture
 * count. Row clicks are reported through the onClickItemFolder callback as the position bound at
 * that time. The callback is optional; with none set, clicks do nothing.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.modelss.AlbumFolder;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

public class AllFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<AlbumFolder> mListFolder;

    private onClickItemFolder onClickItemFolder;

    public void setOnClickItemFolder(AllFolderAdapter.onClickItemFolder onClickItemFolder) {
        this.onClickItemFolder = onClickItemFolder;
    }

    public AllFolderAdapter(Context context, ArrayList<AlbumFolder> listFolder) {
        this.context = context;
        this.mListFolder = listFolder;

    }

    @Override
    public int getItemCount() {
        return mListFolder.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        AllFolderHolder holder = (AllFolderHolder) viewHolder;

        // If the image fails to load, bg_error_list is shown instead.
        Glide.with(context).load(mListFolder.get(i).getFirstPic())
                .error(R.drawable.bg_error_list)
                .into(holder.imgAvatar);
        holder.tvNameFolder.setText(mListFolder.get(i).getFolderName());
        // String.valueOf turns the count into text; passing the raw int to setText would instead
        // look it up as a string resource id.
        holder.tvSizeFolder.setText(String.valueOf(mListFolder.get(i).getNumberOfPics()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemFolder!=null){
                    onClickItemFolder.onClick(i);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // does the attaching.
        return new AllFolderHolder(LayoutInflater.from(context).inflate(R.layout.item_all_folder, viewGroup, false));
    }

    public class AllFolderHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView tvNameFolder;
        TextView tvSizeFolder;

        public AllFolderHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_avatar_folder);
            tvNameFolder = (TextView) itemView.findViewById(R.id.tv_name_folder);
            tvSizeFolder = (TextView) itemView.findViewById(R.id.tv_size_folder);
        }
    }

    public interface onClickItemFolder {
        void onClick(int data);
    }
}
