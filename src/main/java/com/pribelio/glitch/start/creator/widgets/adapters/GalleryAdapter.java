/*
 * Feeds a RecyclerView with one square thumbnail cell per VideoItemInfo, followed by three blank
 * filler cells. getItemViewType marks positions inside the list as type 1 and the trailing ones as
 * type 2. onCreateViewHolder turns those types into GalleryHolder or FillHolder, and
 * onBindViewHolder fills only GalleryHolder cells. Thumbnails arrive asynchronously from the
 * shared BitmapCache, so each holder remembers which item it was last bound to and the callback
 * checks that before drawing.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import lib.image.bitmap.util.ImageViewRecycler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<VideoItemInfo> infoList;
    private Handler handler = new Handler();
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;

    private GalleryAdapterListener listener;

    public class FillHolder extends RecyclerView.ViewHolder {

        public FillHolder(View itemView) {
            super(itemView);
            // Filler cells take a third of the screen width, the same width as a thumbnail cell,
            // but a fixed 90dp height instead of a square.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.getScreenWidth(context) / 3, DisplayUtil.dip2px(context, 90)));
        }
    }


    public class GalleryHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView timeText;
        /**
         * Item this holder was last bound to; the thumbnail callback compares against it so that a
         * late bitmap for an earlier row is not drawn into a reused holder.
         */
        private VideoItemInfo boundInfo;

        public GalleryHolder(View itemView) {
            super(itemView);

            // Cells are square with a side of one third of the screen width, e.g. a 1080px wide
            // screen gives 360x360px cells.
            int wid = DisplayUtil.getScreenWidth(context) / 3;

            itemView.setLayoutParams(new RecyclerView.LayoutParams(wid, wid));

            iconImage = (ImageView) itemView.findViewById(IdController.getIntid("img_video_icon"));
            timeText = (TextView) itemView.findViewById(IdController.getIntid("video_time_text"));
        }

    }

    public GalleryAdapter(Context context, List<VideoItemInfo> infoList) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and getItemViewType can read the size
        // without null checks.
        if (infoList != null) this.infoList = infoList;
        else this.infoList = new ArrayList<VideoItemInfo>();
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        bigFormatter = new SimpleDateFormat("MM-dd-yy HH:mm", Locale.US);
        // Durations are formatted as if they were instants after the epoch; pinning GMT keeps the
        // local zone offset out of the minutes and seconds, e.g. 75000 ms shows as 01:15.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private String FormetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize < 1024L) {
            return df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576L) {
            return df.format((double) fileSize / 1024.0) + "K";
        } else if (fileSize < 1073741824L) {
            return df.format((double) fileSize / 1048576.0) + "M";
        } else {
            return df.format((double) fileSize / 1073741824.0) + "G";
        }
    }

    public void setListener(GalleryAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Three extra positions past the data hold filler cells; with 5 items the count is 8 and
        // positions 5 to 7 are fillers.
        return infoList.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < infoList.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        if (viewHolder instanceof GalleryHolder) {
            GalleryHolder holder = (GalleryHolder) viewHolder;
            // Hands the image a reused view still shows to ImageViewRecycler before the new item
            // is bound.
            ImageViewRecycler.recycle(holder.iconImage);
            final VideoItemInfo info = infoList.get(position);
            holder.boundInfo = info;
            if (info != null) {
                // Blanks the cell right away so it stays empty until the new bitmap arrives.
                holder.iconImage.setImageBitmap(null);

                BitmapCache.getInstance().loadBitmap(AppContextHolder.context, info.getPath(), (bitmap, myState) -> {

                    boolean success = bitmap != null && !bitmap.isRecycled();
                    if (success && holder.boundInfo == info)
                        holder.iconImage.setImageBitmap(bitmap);
                    // Records on the item whether its thumbnail loaded, even when the holder has
                    // since moved to another row.
                    info.setReadIcon(success);
                });

                holder.timeText.setText(formatter.format(info.getDuration()));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the thumbnail layout; any other type gets a plain empty View as filler.
        if (viewType == 1) {
            return new GalleryHolder(View.inflate(context, IdController.getIntlayout("gallery_list_item"), null));
        } else {
            return new FillHolder(new View(context));
        }
    }



    public interface GalleryAdapterListener {
        public void onSelet(int selectCount);

        public void onPlayVideo(VideoItemInfo info);

        public void onVideoCut(int position, VideoItemInfo info);
    }

}
