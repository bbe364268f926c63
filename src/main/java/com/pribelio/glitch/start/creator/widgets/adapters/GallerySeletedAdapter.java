/*
 * Shows the shared selection of MediaItemInfo entries between two blank spacers. Position 0 is a
 * 27dp head spacer, positions 1 to n are thumbnail cells, and position n+1 is an 86dp end spacer.
 * The list is a static field, so GalleryMediaAdapter reads the same entries to number its cells.
 * Because of the head spacer, every method here converts between list index and adapter position
 * by one. Each delete button reports its list index to an OnItemDelClikListener, and the mutation
 * methods edit the list and notify the matching adapter positions.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.IconBitmapPool;
import com.pribelio.glitch.start.creator.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

import org.xutils.x;

public class GallerySeletedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    /**
     * Static and shared across instances; list index i is shown at adapter position i+1.
     */
    public static List<MediaItemInfo> videoManageSelect = new ArrayList<MediaItemInfo>();
    private IconBitmapPool iconBitmapPool;

    private OnItemDelClikListener delClikListener;

    BitmapCache pool = BitmapCache.getInstance();

    public class HeadHolder extends RecyclerView.ViewHolder {

        public HeadHolder(View itemView) {
            super(itemView);

            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 27), DisplayUtil.dip2px(context, 80)));
        }
    }

    public class EndHolder extends RecyclerView.ViewHolder {

        public EndHolder(View itemView) {
            super(itemView);

            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 86), DisplayUtil.dip2px(context, 80)));
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        public CircleImageView icon;
        public View btnDel;

        public int position;

        public MyHolder(View itemView) {
            super(itemView);

            icon = (CircleImageView) itemView.findViewById(IdController.getIntid("icon"));
            btnDel = itemView.findViewById(IdController.getIntid("btn_seleted_del"));

            icon.setClipOutLines(true);
            icon.setClipRadius(DisplayUtil.dip2px(context, 3));
        }

    }

    public GallerySeletedAdapter(Context context) {
        this.context = context;

        iconBitmapPool = IconBitmapPool.getSingleton();
    }

    public void setDelClikListener(OnItemDelClikListener delClikListener) {
        this.delClikListener = delClikListener;
    }

    @Override
    public int getItemCount() {
        // Adds the head and end spacers; with 2 items the count is 4, with 0 as head, 1 and 2 as
        // items, and 3 as the end spacer.
        return videoManageSelect.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 3;
        if (position - 1 < videoManageSelect.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        // Converts the adapter position to a list index by removing the head spacer.
        final int pos2 = pos - 1;
        if (viewHolder instanceof MyHolder) {

            final MediaItemInfo info = videoManageSelect.get(pos2);
            MyHolder holder = (MyHolder) viewHolder;
            // Stored so the asynchronous bitmap callback can tell whether the holder still shows
            // this row.
            holder.position = pos2;

            if (info != null) {

                // The list index travels in the tag, so the listener receives the index rather
                // than the adapter position; delClikListener must be set before any click.
                holder.btnDel.setTag(IdController.getIntid("tag_first_id"), pos2);
                holder.btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag(IdController.getIntid("tag_first_id"));
                        delClikListener.onItemDelListener(position);
                    }
                });

                holder.icon.setImageBitmap(null);
                // Type 2 entries get their picture through BitmapCache; all other types are bound
                // by the xUtils image loader from their path.
                if (info.getType() == 2) {
                    pool.loadBitmap(AppContextHolder.context, info.getPath(), (bitmap, myState) -> {
                        boolean success = bitmap != null && !bitmap.isRecycled();
                        // A holder rebound to another row meanwhile keeps that row's picture.
                        if (success && holder.position == pos2) {
                            holder.icon.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    x.image().bind(holder.icon, info.getPath());
                }
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = View.inflate(context, IdController.getIntlayout("item_gallery_seleted"), null);
            // Item cells are 66dp by 80dp, the same height as the head and end spacers.
            view.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 66), DisplayUtil.dip2px(context, 80)));

            return new MyHolder(view);
        } else if (viewType == 2) {
            return new EndHolder(new View(context));
        } else if (viewType == 3) {
            return new HeadHolder(new View(context));
        }
        return null;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Any requested value is replaced by false, so stable ids stay off whatever callers pass.
        super.setHasStableIds(false);
    }

    @Override
    public long getItemId(int position) {
        return videoManageSelect.get(position).getId();
    }

    public void removeMediaItemInfo(MediaItemInfo item) {
        for (int i = 0; i < videoManageSelect.size(); i++) {
            if (item.getId() == videoManageSelect.get(i).getId()) {
                videoManageSelect.remove(i);
            }
        }
        this.notifyDataSetChanged();
    }

    public void replaceMediaItemInfoPath(String srcPath, int position) {
        videoManageSelect.get(position).setPath(srcPath);
        // list index position is adapter position position + 1, after the head spacer
        notifyItemChanged(position + 1);
    }

    /**
     * Puts the item in place of the first entry with the same id, at that same index, and returns
     * the index, or -1 when nothing matches. It sends no notification, so the caller must refresh
     * adapter position index+1.
     */
    public int replaceMediaItemInfo(MediaItemInfo item) {
        for (int i = 0; i < videoManageSelect.size(); i++) {
            if (videoManageSelect.get(i).getId() == item.getId()) {
                videoManageSelect.remove(i);
                videoManageSelect.add(i, item);
                return i;
            }

        }
        return -1;
    }

    public void addMediaItemInfo(MediaItemInfo item) {
        videoManageSelect.add(item);
        // After the add the new entry sits at list index size-1, which is adapter position size;
        // e.g. growing from 2 to 3 items inserts at position 3, just before the end spacer.
        notifyItemInserted(videoManageSelect.size());//更新添加的视频

    }

    public List<MediaItemInfo> getSeletItems() {
        return videoManageSelect;
    }

    public void onItemDismiss(int pos) {
        videoManageSelect.remove(pos);
        // pos is a list index; the removed cell sits at adapter position pos+1.
        notifyItemRemoved(pos + 1);
    }



    public interface OnItemDelClikListener {
        void onItemDelListener(int pos);
    }

}
