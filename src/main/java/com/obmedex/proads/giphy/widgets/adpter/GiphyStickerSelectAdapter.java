/*
 * Shows the sticker panel's GIF grid from a GiphyAssetsManager, with one extra leading cell for
 * the search entry. Each adapter position p of 1 or more maps to manager index p - 1, so
 * getItemCount adds one while onBindViewHolder and removeData subtract one. With no manager set,
 * only the search cell shows. Clicks reach the OnItemClickListener as adapter positions, and every
 * GIF holder created is tracked so clearAll can cancel its Glide load.
 */
package com.obmedex.proads.giphy.widgets.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obmedex.proads.giphy.R;
import com.obmedex.proads.giphy.resources.GiphyAssetsManager;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The GIF tab of the sticker panel. Position 0 opens the GIF search; positions 1..n show the kept
 * GIFs at manager index position - 1, each with a delete button.
 */
public class GiphyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of position 0, the search cell; every other position uses SELECT_VIEW_HOLDER.
     */
    private static final int SEARCH_HOLDER = 0;
    private static final int SELECT_VIEW_HOLDER = 1;

    private final Context context;
    private GiphyAssetsManager manager;
    private OnItemClickListener listener;
    /**
     * Every GIF holder inflated, kept for clearAll; it grows with each new holder until clearAll
     * empties it.
     */
    private final List<SelectViewHolder> holderList = new ArrayList<>();

    /**
     * onItemClick and onItemDelBtnClick receive adapter positions, so manager index 0 arrives as 1
     * and callers must subtract one themselves or use removeData.
     */
    public interface OnItemClickListener {
        void onGiphySearchClick();

        void onItemClick(int position);

        void onItemDelBtnClick(int position);
    }

    public GiphyStickerSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the data source and redraws every cell, including the search cell.
     */
    public void setSelectViewHolder(GiphyAssetsManager manager) {
        this.manager = manager;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Takes an adapter position: deletes the GIF at position - 1 and redraws the grid. */
    public void removeData(int position) {
        // Example: the delete button on the third cell (position 2) removes manager entry 1 and
        // its file.
        manager.removeRes(position - 1);
        notifyDataSetChanged();
    }

    /** Stops the shown GIFs' loading and drops their images. */
    public void clearAll() {
        for (SelectViewHolder holder : holderList) {
            Glide.with(context).clear(holder.icon);
        }
        holderList.clear();
    }

    @Override
    public int getItemCount() {
        // One more than the sticker count for the search cell: three stickers give four items,
        // none give one.
        return manager == null ? 1 : manager.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? SEARCH_HOLDER : SELECT_VIEW_HOLDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == SEARCH_HOLDER) {
            // The search cell keeps no fields, so a bare anonymous holder just wraps its view.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_giphy_search_icon, parent, false)) {
            };
        }
        SelectViewHolder holder = new SelectViewHolder(inflater.inflate(R.layout.item_giphy_sticker_icon, parent, false));
        // Only GIF holders are tracked, since only they load images through Glide.
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only the search cell is not a SelectViewHolder; its tap opens the search, and it needs
        // no further binding.
        if (!(holder instanceof SelectViewHolder)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGiphySearchClick();
                    }
                }
            });
            return;
        }
        SelectViewHolder selectHolder = (SelectViewHolder) holder;
        // Example: position 1 loads the icon file of manager entry 0.
        Glide.with(context).load(manager.getRes(position - 1).getIconFileName()).into(selectHolder.icon);
        selectHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured at bind time; removeData's
                    // notifyDataSetChanged rebinds the cells, which captures the shifted positions
                    // afresh.
                    listener.onItemClick(position);
                }
            }
        });
        selectHolder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelBtnClick(position);
                }
            }
        });
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        View delBtn;

        SelectViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            delBtn = itemView.findViewById(R.id.btn_del_item);
        }
    }
}
