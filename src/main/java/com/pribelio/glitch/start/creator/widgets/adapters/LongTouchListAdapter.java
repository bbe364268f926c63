/*
 * Shows the items of a WBManager as effect tiles and turns touches on each tile into
 * press-and-hold gestures for an OnItemTouchListener. A press promoted after 200 ms reports
 * itemLongClick with the position and shows the selected marker; lifting reports itemUp with the
 * item. The longTouchHolder field lets one tile own the gesture while it is held, so touches on
 * other tiles are ignored. Every holder created is kept in holderList so that release can recycle
 * all the tile images at once.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.OnItemTouchListener;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class LongTouchListAdapter extends RecyclerView.Adapter<LongTouchListAdapter.MyHolder>{
    /**
     * Holds every holder ever created, so release reaches all tile images and not just those
     * currently bound.
     */
    private List<MyHolder> holderList;
    private WBManager itemMananger;
    /**
     * The holder whose tile is being held, or null when no hold is active. While it is set, the
     * touch listeners of other tiles return false.
     */
    private MyHolder longTouchHolder;
    private OnItemTouchListener touchListener;
    private Context mContext;
    private static final String EFFECTS_VIDED_MEIT_KEY = "new_effects_item_vidoe_meit";
    private static final String EFFECTS_VIDEO_SHADER_KEY = "new_effects_item_video_shader";
    private static final String EFFECTS_VIDEO_GLITCHER_KEY = "new_effects_item_video_glitcher";
    private static final String EFFECTS_VIDEO_SCANLINES_KEY = "new_effects_item_video_scanlines";
    private static final String EFFECTS_VIDEO_WOBBLE_KEY = "new_effects_item_video_wobble";
    private static final String EFFECTS_VIDEO_DUOTONE_KEY = "new_effects_item_video_duotone";

    private static final int EFFECTS_VIDED_MEIT_CODE = 12;
    private static final int EFFECTS_VIDEO_SHADER_CODE = 11;
    private static final int EFFECTS_VIDEO_GLITCHER_CODE = 10;
    private static final int EFFECTS_VIDEO_SCANLINES_CODE = 13;
    private static final int EFFECTS_VIDEO_WOBBLE_CODE = 14;
    private static final int EFFECTS_VIDEO_DUOTONE_CODE = 15;

    public LongTouchListAdapter(Context context, WBManager itemMananger){
        mContext = context;
        this.itemMananger = itemMananger;
        holderList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // Hands the reused holder's old image to ImageViewRecycler before the new icon is set.
        ImageViewRecycler.recycle(holder.item);
        final WBRes res = itemMananger.getRes(position);
        holder.item.setImageBitmap(res.getIconBitmap());
        holder.itemView.setTag(res);
        holder.name.setText(res.getName());
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            // Gesture state belongs to the listener created at each bind, so a rebind starts it
            // fresh.
            private long touhDownTime;
            private boolean isLongClicking = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unhandled while another tile owns the hold.
                if (longTouchHolder!=null && longTouchHolder != holder){
                    return false;
                }

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    touhDownTime = System.currentTimeMillis();
                    // At this point isLongClicking means a press is in progress and has not yet
                    // been promoted to a long click.
                    isLongClicking = true;
                } else if(event.getAction() == MotionEvent.ACTION_UP
                        || (event.getAction() == MotionEvent.ACTION_CANCEL && !isLongClicking)){
                    longTouchHolder = null;
                    if (touchListener!=null){
                        touchListener.itemUp(res);
                        // True when the press was lifted before it was promoted; in that case the
                        // remind image shows for one second.
                        if (isLongClicking){
                            holder.remind.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(() -> holder.remind.setVisibility(View.INVISIBLE), 1000);
                            isLongClicking = false;
                        }
                        // The selected marker is hidden only when a listener is set, because this
                        // whole branch depends on one.
                        holder.selected.setVisibility(View.GONE);
                    }
                }

                // held longer than 200 ms: treat as long click
                if(isLongClicking && System.currentTimeMillis() - touhDownTime > 200){
                    // Clearing the flag makes the long click fire once per press. The time check
                    // runs on any event, so promotion happens on the first touch event after 200
                    // ms, such as a move.
                    isLongClicking = false;
                    longTouchHolder = holder;
                    touchListener.itemLongClick(position);
                    holder.selected.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });


        // Tiles with a purchase material show an ad icon whose image depends on isLook. Other
        // tiles keep the slot invisible rather than gone, so the layout does not shift.
        if (res.getBuyMaterial()!=null){
            holder.adIcon.setVisibility(View.VISIBLE);
            if (res.getBuyMaterial().isLook()){
                holder.adIcon.setImageDrawable(mContext.getResources().getDrawable(IdController.getIntmipmap("img_magoad_icon01")));
            }else {
                holder.adIcon.setImageDrawable(mContext.getResources().getDrawable(IdController.getIntmipmap("img_magoad_seen_icon")));
            }
        }else {
            holder.adIcon.setVisibility(View.INVISIBLE);
        }
        boolean isNewValue = res.getIsNewValue();
        if (isNewValue){
            holder.newItemView.setVisibility(View.VISIBLE);
        }else {
            holder.newItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(IdController.getIntlayout("layout_effect_item"),
                null, true);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(layout);
        holderList.add(holder);
        return holder;
    }

    /**
     * Recycles every kept holder's image view, then forgets the holders.
     */
    public void release(){
        for(MyHolder h:holderList){
            ImageViewRecycler.recycle(h.item);
        }
        holderList.clear();
    }

    public void setOnItemTouchListener(OnItemTouchListener listener){
        touchListener = listener;
    }

    class MyHolder extends RecyclerView.ViewHolder{
        private ImageView item;
        private ImageView selected;
        private ImageView remind;
        private TextView name;
        private View textBgView;
        private ImageView adIcon;
        private View newItemView;

        public MyHolder(final View view) {
            super(view);
            item = (ImageView)view.findViewById(IdController.getIntid("effect_item"));
            selected = (ImageView)view.findViewById(IdController.getIntid("effect_selected"));
            remind = (ImageView)view.findViewById(IdController.getIntid("effect_remind"));
            name = (TextView)view.findViewById(IdController.getIntid("effect_name"));
            textBgView = view.findViewById(IdController.getIntid("effect_item_title_bg"));
            adIcon = (ImageView)view.findViewById(IdController.getIntid("lock_effect_watch_ad"));
            newItemView = view.findViewById(IdController.getIntid("effect_red_dot_layout"));
        }
    }
}
