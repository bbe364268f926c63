/*
 * Binds one horizontal row per background resource from the shared BgImageManagerss, showing its
 * icon and a selection mask. The selected row is kept in the public static seletPos, so it is
 * shared by all instances, and the mask appears only while StarVideoConfig.BACKGROUND_SELECT is 2,
 * which a click sets. A click reads the row position that binding stored as a tag on the icon,
 * updates seletPos, hands the resource to the listener and rebinds the old and new rows so the
 * mask moves.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.BgImageManagerss;
import com.pribelio.glitch.start.creator.utils.StarVideoConfig;
import com.pribelio.glitch.start.creator.widgets.CircleImageView;

import lib.image.bitmap.util.ImageViewRecycler;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 背景样式Adapter
 *
 */
public class BackgroundStyleAdapter extends RecyclerView.Adapter<BackgroundStyleAdapter.MyHolder> {
    private OnClickResListener bgListener;
    private Context mContext;
    private BgImageManagerss bgManager;

    /**
     * Shared by all instances and starts at 0 by Java default, so row 0 gets the mask once
     * BACKGROUND_SELECT becomes 2, until a click moves it.
     */
    public static int seletPos;

    public BackgroundStyleAdapter(Context context) {
        mContext = context;
        bgManager = BgImageManagerss.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return bgManager.getCount();
    }

    @Override
    public void onBindViewHolder(MyHolder viewHolder, int position) {
        // The click listener is created once per holder, so it reads this tag to find the row the
        // holder is bound to now; each rebind after recycling overwrites it.
        viewHolder.imgStyle.setTag(IdController.getIntid("tag_first_id"),position);
        viewHolder.imgStyle.setClipRadius(DisplayUtil.dip2px(mContext,3));

        // Every branch sets both margins on the shared params object, because a recycled holder
        // still carries the previous row's values. First row: 20dp left and no right; last row:
        // 20dp on both sides; others: 18dp left. With a single item, position 0 takes the first
        // branch, so there is no trailing right margin.
        if (position == 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.rootLoayout.getLayoutParams();
            layoutParams.leftMargin = DisplayUtil.dip2px(mContext,20);
            layoutParams.rightMargin = 0;
        }else if (position == getItemCount()-1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.rootLoayout.getLayoutParams();
            layoutParams.leftMargin = DisplayUtil.dip2px(mContext,20);
            layoutParams.rightMargin = DisplayUtil.dip2px(mContext,20);
        }else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.rootLoayout.getLayoutParams();
            layoutParams.leftMargin = DisplayUtil.dip2px(mContext,18);
            layoutParams.rightMargin = 0;
        }

        // Any other value hides the mask on every row, including the one at seletPos.
        if(StarVideoConfig.BACKGROUND_SELECT == 2){
            viewHolder.maskImg.setVisibility(position == seletPos ? View.VISIBLE : View.INVISIBLE);
        }else{
            viewHolder.maskImg.setVisibility(View.INVISIBLE);
        }

        WBRes wbRes = bgManager.getRes(position);
        ImageViewRecycler.recycle(viewHolder.imgStyle);
        Bitmap bm = wbRes.getIconBitmap();
        // icons from index 5 on are shown with rounded corners
        if(position ==5  || position >=6){
            // Uses the same 3dp radius as the clip radius set on the view.
            Bitmap standard = ImageViewRecycler.getRoundedCornerBitmap(bm,(float)DisplayUtil.dip2px(mContext,3));
            viewHolder.imgStyle.setImageBitmap(standard);
        }else{
            viewHolder.imgStyle.setImageBitmap(bm);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater materialLayout = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainLayout = materialLayout.inflate(IdController.getIntlayout("layout_background_style_item"), null, true);
        // Inflated without a parent, so the layout params are set here: wrap width, full height.
        mainLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(mainLayout);

        holder.imgStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bgListener !=null) {

                    int newP = (int)v.getTag(IdController.getIntid("tag_first_id"));
                    int oldP = seletPos;
                    // Set before the notify calls so the rebinds they trigger take the branch that
                    // shows the mask.
                    StarVideoConfig.BACKGROUND_SELECT = 2;
                    seletPos = newP;
                    bgListener.onClick(bgManager.getRes(newP));
                    // If old and new positions are equal, the same row is simply rebound twice.
                    notifyItemChanged(oldP);
                    notifyItemChanged(newP);
                    String name = bgManager.getRes(newP).getName();
                }
            }
        });
        return holder;
    }

    public void setBgListener(OnClickResListener bgListener){
        this.bgListener = bgListener;
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        private CircleImageView imgStyle;
        private ImageView maskImg;
        private View rootLoayout;
        public MyHolder(View itemView) {
            super(itemView);
            rootLoayout = itemView.findViewById(IdController.getIntid("root_layout"));
            imgStyle = (CircleImageView)itemView.findViewById(IdController.getIntid("img_style"));
            maskImg = (ImageView)itemView.findViewById(IdController.getIntid("mask_img"));

            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(DisplayUtil.dip2px(itemView.getContext(),3));
        }
    }

    /**
     * Rebinds every row, for example after the manager's resources change.
     */
    public void updata() {
        notifyDataSetChanged();
    }
}
