/*
 * Binds sticker icons from a sticker manager into fixed-height RecyclerView rows and reports taps
 * through an AdapterView-style listener. Every created holder is kept so clearAll can recycle the
 * bitmaps of all rows at once.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.VideoStickerManager;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import lib.image.bitmap.util.ImageViewRecycler;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.view.image.BorderImageView;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.SelectViewHolder> {
    private VideoStickerManager stickrAssetsManager;
    private Context context;
    int actualHeight;
    AdapterView.OnItemClickListener listener;
    private List<SelectViewHolder> holderList = new ArrayList<>();

    public StickerSelectAdapter(Context context, VideoStickerManager stickrAssetsManager) {
        this.context = context;
        this.stickrAssetsManager = stickrAssetsManager;
        // Computed once here because the inner holder class reads it each time a row is created.
        actualHeight = DisplayUtil.dipToPx(context, 66.0F);
    }

    /**
     * Call only when the list will create no more rows, because holderList is null afterwards and
     * onCreateViewHolder adds to it.
     */
    public void clearAll() {

        for (int i=0;i<holderList.size();i++){
            ImageViewRecycler.recycle(holderList.get(i).img_icon);
        }
        holderList.clear();
        holderList = null;
    }

    @Override
    public int getItemCount() {
        // With no manager the list reports zero rows, so onBindViewHolder is never reached while
        // the manager is null.
        if (stickrAssetsManager != null)
            return stickrAssetsManager.getCount();
        return 0;
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, final int position) {
        // The bitmap left from the row's previous item is released before the new icon is set.
        ImageViewRecycler.recycle(holder.img_icon);
            Bitmap bm = stickrAssetsManager.getRes(position).getIconBitmap();
            holder.img_icon.setImageBitmap(bm);
            // The listener is read at bind time, so rows bound before setOnItemClickListener get
            // no click handler until they are bound again.
            if (listener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is passed as both position and id,
                        // and the AdapterView argument is null.
                        listener.onItemClick(null,v,position,position);
                    }
                });
                }
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(IdController.getIntlayout("view_template_icon_item"), parent, false);
        SelectViewHolder holder = new SelectViewHolder(view);
        holderList.add(holder);
        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener =listener;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public BorderImageView img_icon;
        public View frameLayout;

        public SelectViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(IdController.getIntid("FrameLayout1"));
            img_icon = (BorderImageView) itemView.findViewById(IdController.getIntid("img_icon"));

            // Rows fill the width and have a fixed height of 66 dp converted to pixels.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, actualHeight));
        }
    }

}
