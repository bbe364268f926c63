/*
 * Binds a list of PictureFacer media entries to gallery cells. Each cell gets a Glide-loaded
 * thumbnail and a duration badge, shown only for entries whose type contains "Video". The cut icon
 * and selection-number views are shown only for selected entries. Clicks on the cell and on its
 * play icon are forwarded to AllAdapterListener with the position bound at that time. Both
 * duration formatters are pinned to GMT, so a millisecond count prints as elapsed time rather than
 * a local clock time.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.modelss.PictureFacer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

public class AllFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<PictureFacer> mListFolder;
    /**
     * Overwritten on every onBindViewHolder call, so it holds whichever holder was bound most
     * recently.
     */
    private AllFolderHolder allFolderHolder;
    private AllAdapterListener onClickItemFolder;
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;

    public AllFolderHolder getAllFolderHolder() {
        return allFolderHolder;
    }

    public void setAllFolderHolder(AllFolderHolder allFolderHolder) {
        this.allFolderHolder = allFolderHolder;
    }

    public void setOnClickItemFolder(AllAdapterListener onClickItemFolder) {
        this.onClickItemFolder = onClickItemFolder;
    }

    public AllFileAdapter(Context context, ArrayList<PictureFacer> listFolder) {
        this.context = context;
        this.mListFolder = listFolder;

        // Locale.US fixes the digit characters whatever the device locale is.
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public int getItemCount() {
        return mListFolder.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The cast holds because onCreateViewHolder only ever returns AllFolderHolder.
        final AllFolderHolder holder = (AllFolderHolder) viewHolder;

        setAllFolderHolder(holder);

        // If the image fails to load, bg_error_list is shown instead.
        Glide.with(context).load(mListFolder.get(i).getPicturePath())
                .error(R.drawable.bg_error_list)
                .into(holder.imgAvatar);

        // Visibility is set in both branches because holders are recycled; otherwise a photo cell
        // could keep the badge from a video bound earlier.
        if(mListFolder.get(i).getType().contains("Video")){
            holder.tvDurationVideo.setVisibility(View.VISIBLE);
            long duration = mListFolder.get(i).getDuration();
            // Durations of 3 600 000 ms or more use HH:mm:ss, so 3 725 000 prints "01:02:05".
            // Shorter durations use mm:ss, so 125 000 prints "02:05".
            if (duration >= 3600*1000L) {
                String time = bigFormatter.format(duration);
                holder.tvDurationVideo.setText(time);
            } else {
                String time= formatter.format(duration);
                holder.tvDurationVideo.setText(time);
            }
        }else {
            holder.tvDurationVideo.setVisibility(View.GONE);

        }

        // Each listener captures the position i at bind time and reports that index when clicked;
        // with no listener set, clicks are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemFolder!=null){
                    onClickItemFolder.onSelect(i);
                }
            }
        });

        holder.imgCutVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllAdapterListener listener = onClickItemFolder;
            }
        });

        holder.imgPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemFolder!=null){
                    onClickItemFolder.onPlayVideo(i);
                }
            }
        });

        // Both views are set in each branch for the same recycling reason, so an unselected cell
        // never shows a previous cell's selection state.
        if(mListFolder.get(i).isSelected()){
            holder.imgCutVideo.setVisibility(View.VISIBLE);
            holder.tvNumberSelect.setVisibility(View.VISIBLE);
        }else {
            holder.imgCutVideo.setVisibility(View.GONE);
            holder.tvNumberSelect.setVisibility(View.GONE);


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The item layout is inflated against the parent with attachToRoot false, because
        // RecyclerView attaches the view itself.
        return new AllFolderHolder(LayoutInflater.from(context).inflate(R.layout.gallery_ad_list_item, viewGroup, false));
    }

    public class AllFolderHolder extends RecyclerView.ViewHolder {
        RoundedImageView imgAvatar;
        ImageView imgCutVideo;
        TextView tvDurationVideo;
        public TextView tvNumberSelect;
        ImageView imgPlayVideo;

        public AllFolderHolder(View itemView) {
            super(itemView);
            imgAvatar = (RoundedImageView) itemView.findViewById(R.id.img_studio_icon);
            imgCutVideo = (ImageView) itemView.findViewById(R.id.img_video_cut);
            imgPlayVideo = (ImageView) itemView.findViewById(R.id.play_video);
            tvDurationVideo=(TextView)itemView.findViewById(R.id.video_time_text);
            tvNumberSelect=itemView.findViewById(R.id.text_number);
        }
    }

    /**
     * onSelect and onPlayVideo receive the adapter position of the clicked cell.
     */
    public interface AllAdapterListener {
        void onSelect(int data);

        void onVideoCut(int pos, VideoItemInfo videoItemInfo);

        void onPlayVideo(int pos);
    }
}
