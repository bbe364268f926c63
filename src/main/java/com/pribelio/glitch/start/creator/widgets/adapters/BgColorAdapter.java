/*
 * Binds each background resource from BgImageManagerss as an icon with a selection mask. Resources
 * reporting isCircle are shown in a round CircleImageView with two overlay images; the others use
 * a plain ImageView. The selection is the static seletPos, shared by every instance, and a click
 * on either view updates it, passes the resource to the listener and rebinds the old and new rows.
 * Each created holder is kept in holderList so release can call recycle on its icon view.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.BgImageManagerss;
import com.pribelio.glitch.start.creator.widgets.CircleImageView;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 背景颜色选择器适配器
 *
 */
public class BgColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ItemHolder> holderList;
    /**
     * Static, so it is shared across instances, and 0 by default, so row 0 shows the selection
     * mask before any click.
     */
    private static int seletPos;
    private BgImageManagerss bgManager;
    /**
     * Screen width in pixels, read once and used only to choose the item padding.
     */
    private int width;
    private OnClickResListener bgListener;

    private static final int GALLERY_VIEWTYPE = 0;
    private int left;
    public BgColorAdapter(Context content) {
        context = content;
        bgManager = BgImageManagerss.getInstance(context);
        holderList = new ArrayList<>();
        width = DisplayUtil.getScreenWidth(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final WBRes wbRes = bgManager.getRes(position);
        ImageViewRecycler.recycle(itemHolder.iconimage);
        // Both branches use this 2dp rounded copy; only the view that displays it changes.
        Bitmap standard = ImageViewRecycler.getRoundedCornerBitmap(wbRes.getIconBitmap(),(float)DisplayUtil.dip2px(context,2));
        if(wbRes.isCircle()){
            itemHolder.circleImageView.setImageBitmap(standard);
            itemHolder.iconimage.setVisibility(View.GONE);
            itemHolder.circleImageView.setVisibility(View.VISIBLE);
            itemHolder.imgIn.setVisibility(View.VISIBLE);
            itemHolder.imgOut.setVisibility(View.VISIBLE);
        }else{
            itemHolder.iconimage.setImageBitmap(standard);
            itemHolder.circleImageView.setVisibility(View.GONE);
            itemHolder.iconimage.setVisibility(View.VISIBLE);
            itemHolder.imgIn.setVisibility(View.GONE);
            itemHolder.imgOut.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture this bind's position and resource, so a
        // recycled holder reports the row it shows now.
        itemHolder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bgListener!=null) {
                    // Both listeners share this sequence: record the old row, store the new one,
                    // notify the listener, then rebind both rows so the mask moves.
                    int oldPos = seletPos;
                    seletPos = position;
                    bgListener.onClick(wbRes);
                    notifyItemChanged(oldPos);
                    notifyItemChanged(position);
                    String name = wbRes.getName();
                }
            }
        });

        itemHolder.iconimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bgListener!=null) {
                    int oldPos = seletPos;
                    seletPos = position;
                    bgListener.onClick(wbRes);
                    notifyItemChanged(oldPos);
                    notifyItemChanged(position);
                    String name = wbRes.getName();

                }
            }
        });
        int selectPos = seletPos;
        ImageView imageView = itemHolder.selectImage;
        // Unlike BackgroundStyleAdapter, no extra flag is checked; the mask depends only on
        // seletPos.
        imageView.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
    }


    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = View.inflate(context, IdController.getIntlayout("item_bg_list"), null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        int datum;
        // Screens narrower than 1080 px get 5dp of padding on each side; wider screens get a fixed
        // 30 px. For example, at a width of 1080 every side gets 30 px.
        if (width < 1080) {
            datum = DisplayUtil.dip2px(context, 5);
        } else {
            datum = 30;
        }
        view.setPadding(datum, datum, datum, datum);
        ItemHolder holder = new ItemHolder(view);
        // Recorded so release can reach every holder created.
        holderList.add(holder);
        return holder;
    }

    /**
     * Calls recycle on each recorded icon view and then sets holderList to null. It must be the
     * last call, because onCreateViewHolder adds to that list. Only iconimage is passed, not
     * circleImageView.
     */
    public void release() {
        if (holderList != null) {
            for (ItemHolder holder : holderList) {
                ImageViewRecycler.recycle(holder.iconimage);
            }

            holderList.clear();
        }
        holderList = null;
    }

    /**
     * Inner rather than static, because it reads the adapter's context to turn the 50dp clip
     * radius into pixels.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iconimage;
        FrameLayout flBgItem;
        ImageView selectImage;
        ImageView imgIn;
        ImageView imgOut;
        CircleImageView circleImageView;
        public ItemHolder(View itemView) {
            super(itemView);
            iconimage = (ImageView) itemView.findViewById(IdController.getIntid("icon_img"));
            selectImage = (ImageView) itemView.findViewById(IdController.getIntid("mask_img"));
            flBgItem = (FrameLayout) itemView.findViewById(IdController.getIntid("fl_bg"));
            circleImageView = (CircleImageView) itemView.findViewById(IdController.getIntid("icon_img_circle"));
            circleImageView.setClipOutLines(true);
            circleImageView.setClipRadius(DisplayUtil.dip2px(context,50));
            imgIn = (ImageView)itemView.findViewById(IdController.getIntid("icon_img_in"));
            imgOut = (ImageView)itemView.findViewById(IdController.getIntid("icon_img_out"));

        }
    }


    public void setBgListener(OnClickResListener bgListener){
        this.bgListener = bgListener;
    }

}
