/*
 * Feeds sticker icons from a sticker manager into a grid view, reusing convert views through a
 * holder stored in the view tag. Each holder owns the bitmap it shows and recycles it before
 * loading the next icon, and clearAll does this for every holder ever created. setContext must be
 * called before the first getView, since inflation uses that context. initData supplies the
 * manager, and until then the grid reports no items.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.VideoStickerManager;
import com.pribelio.glitch.start.creator.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.view.image.BorderImageView;

public class StickerSelectGridAdapter extends BaseAdapter {
    private VideoStickerManager stickrAssetsManager;
    private Context mContext;
    int actualHeight;
    private List<SelectViewHolder> holderList = new ArrayList<>();

    public final class SelectViewHolder {
        public BorderImageView img_icon;
        public View frameLayout;
        public Bitmap iconBitmap;
    }

    public void clearAll() {
        for (int i=0;i<holderList.size();i++){
            SelectViewHolder holderRecycle = holderList.get(i);
            // The view lets go of the bitmap before it is recycled, so a recycled bitmap is not
            // drawn.
            holderRecycle.img_icon.setImageBitmap(null);
            if (holderRecycle.iconBitmap != null && !holderRecycle.iconBitmap.isRecycled())
                holderRecycle.iconBitmap.recycle();
            holderRecycle.iconBitmap = null;
        }
        // The holder list is only emptied, not set to null, so getView can keep adding holders
        // after this call.
        holderList.clear();
    }

    @Override
    public int getCount() {
        if (stickrAssetsManager != null)
            return stickrAssetsManager.getCount();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (stickrAssetsManager == null) {
            return null;
        }
        return stickrAssetsManager.getRes(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the manager's contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(IdController.getIntlayout("view_template_icon_item"), parent, false);
            holder = new SelectViewHolder();
            holder.img_icon = (BorderImageView) convertView.findViewById(IdController.getIntid("img_icon"));
            // GIF emoji icons fill the cell width with 11 dp of padding above and below. This is
            // applied only when a view is inflated, so reused views keep the layout they were
            // created with.
            if (stickrAssetsManager != null && stickrAssetsManager.getType() == StickerTypeEnum.GMOJI_GIF) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.img_icon.getLayoutParams();
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                int padding = DisplayUtil.dipToPx(mContext, 11.0F);
                holder.img_icon.setLayoutParams(lp);
                holder.img_icon.setPadding(0, padding, 0, padding);
            }
            holder.frameLayout = convertView.findViewById(IdController.getIntid("FrameLayout1"));
            // The tag carries the holder so a reused convertView skips the view lookups.
            convertView.setTag(holder);
            holderList.add(holder);
        } else {
            holder = (SelectViewHolder) convertView.getTag();
            holder.img_icon.setImageBitmap(null);
            if (holder.iconBitmap != null && !holder.iconBitmap.isRecycled())
                holder.iconBitmap.recycle();
            holder.iconBitmap = null;
        }
        WBRes res = stickrAssetsManager.getRes(position);
        if (holder.iconBitmap != null && !holder.iconBitmap.isRecycled())
            holder.iconBitmap.recycle();
        holder.iconBitmap = null;

            // The icon is fetched again on every getView, and the holder takes ownership of it so
            // the next reuse or clearAll can recycle it.
            holder.iconBitmap = res.getIconBitmap();

        holder.img_icon.setImageBitmap(holder.iconBitmap);
        holder.img_icon.invalidate();
        return convertView;
    }

    public void initData(VideoStickerManager stickrAssetsManager) {
        this.stickrAssetsManager = stickrAssetsManager;
    }


    public void setContext(Context context) {
        this.mContext = context;
        actualHeight = DisplayUtil.dipToPx(mContext, 48.0F);
    }

}
