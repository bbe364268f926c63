/*
 * Renders the colour swatches held by BgImageManagerss as a strip of round images and marks the
 * chosen one with a mask view. The chosen index lives in the static seletPos, shared by every
 * instance of the adapter. The mask only appears while StarVideoConfig.BACKGROUND_SELECT is 1,
 * which the click handler sets. A click stores the new index, passes the colour resource to the
 * listener and refreshes just the old and new cells.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.BgColorImageRes;
import com.pribelio.glitch.start.creator.resources.BgImageManagerss;
import com.pribelio.glitch.start.creator.utils.StarVideoConfig;
import com.pribelio.glitch.start.creator.widgets.CircleImageView;

import lib.image.bitmap.util.ImageViewRecycler;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.MyHolder> {
    private Context mContext;
    private BgImageManagerss bgManager;
    /**
     * Static, so the selection survives recreating the adapter and is shared by all instances.
     */
    public static int seletPos;
    private OnClickResListener bgListener;


    public BackgroundColorAdapter(Context context) {
        this.mContext = context;
        bgManager = BgImageManagerss.getInstance(mContext);
    }

    @Override
    public int getItemCount() {
        return bgManager.getColorCount();
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // The click listener is attached once per holder, so it reads the current position back
        // from this tag.
        holder.imgStyle.setTag(IdController.getIntid("tag_first_id"), position);

        // Margins are reset in every branch because holders are recycled: 20dp left for the first
        // swatch, 20dp right for the last, 8dp left otherwise. With a single swatch the first
        // branch wins, so it gets no right margin.
        if (position==0){
            LinearLayout.LayoutParams layout= (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layout.leftMargin= DisplayUtil.dpToPx(mContext,20);
            layout.rightMargin=0;
        }else if (position==getItemCount()-1){
            LinearLayout.LayoutParams layout= (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layout.leftMargin= DisplayUtil.dpToPx(mContext,8);
            layout.rightMargin=DisplayUtil.dpToPx(mContext,20);
        }else {
            LinearLayout.LayoutParams layout= (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            layout.leftMargin= DisplayUtil.dpToPx(mContext,8);
            layout.rightMargin=0;
        }

        if (StarVideoConfig.BACKGROUND_SELECT ==1){
            holder.maskImg.setVisibility(position==seletPos?View.VISIBLE:View.GONE);
        }else {
            holder.maskImg.setVisibility(View.GONE);
        }

        BgColorImageRes colorRes = (BgColorImageRes) bgManager.getColorRes(position);
        // The image view is recycled before the new ColorDrawable replaces its contents.
        ImageViewRecycler.recycle(holder.imgStyle);
        ColorDrawable colorDrawable = new ColorDrawable(colorRes.getColor());
        holder.imgStyle.setImageDrawable(colorDrawable);

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the view has no layout params; they are set below as wrap
        // width and full height.
        View lv = inflater.inflate(IdController.getIntlayout("layout_background_color_item"), null,true);
        lv.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.MATCH_PARENT));
        return new MyHolder(lv);
    }

    public void setBgListener(OnClickResListener listener) {
        this.bgListener = listener;
    }


    /**
     * Redraws only the cell at seletPos, e.g. after seletPos is changed from outside.
     */
    public void updata() {
        notifyItemChanged(seletPos);
    }

    public class MyHolder extends RecyclerView.ViewHolder{
        private CircleImageView imgStyle;
        private View rootLayout;
        private ImageView maskImg;
        private View itemView;


        public MyHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            rootLayout=itemView.findViewById(IdController.getIntid("root_layout"));
            imgStyle = (CircleImageView) itemView.findViewById(IdController.getIntid("img_color"));
            maskImg=itemView.findViewById(IdController.getIntid("mask_img"));

            imgStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, a click changes nothing, not even the selection.
                    if (bgListener != null) {
                        int pos = (Integer) view.getTag(IdController.getIntid("tag_first_id"));
                        StarVideoConfig.BACKGROUND_SELECT =1;
                        // The old index is kept so both the previously marked cell and the newly
                        // chosen one are redrawn.
                        int temp = seletPos;
                        seletPos = pos;
                        bgListener.onClick(bgManager.getColorRes(pos));
                        notifyItemChanged(temp);
                        notifyItemChanged(pos);

                        bgManager.getColorRes(pos).getName();
                    }
                }
            });
            // Clips the swatch outline to a 3dp radius.
            imgStyle.setClipOutLines(true);
            imgStyle.setClipRadius(DisplayUtil.dpToPx(mContext,3));
        }
    }
}
