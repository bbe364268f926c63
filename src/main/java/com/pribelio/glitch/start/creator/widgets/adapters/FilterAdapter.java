/*
 * Feeds a RecyclerView strip of filter thumbnails from the FilterItemMananger singleton, one tile
 * per resource with its icon and name. A tap goes through setSelectedPos first, which moves the
 * selection, toggles or closes a seek bar through OnShowSeekBarListener and rebinds the old and
 * new tiles, and only then reaches the OnItemClickListener. The selected position is a static
 * field, so every instance shares it and it outlives any one adapter; onBindViewHolder reads it to
 * decide which tile shows the selection mark and the strength controls.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.FilterItemMananger;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;

import lib.image.bitmap.util.ImageViewRecycler;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Whether the seek bar was last reported open; setSelectedPos flips it on a repeat tap and
     * clears it when the selection moves.
     */
    private boolean seekBarIsOpen = false;
    private boolean isCreate=true;


    private OnShowSeekBarListener showSeekBarListener;

    /**
     * Static, so IniSelectedPos can set it before an adapter exists; that call refreshes no bound
     * tiles.
     */
    private static int selectedPos;
    private List<MyHolder> holderList;
    private FilterItemMananger itemMananger;
    private Context mContext;
    private OnItemClickListener listener;
    private boolean isVignetting;
    public FilterAdapter(Context mContext, boolean isVignetting ) {
        this.mContext = mContext;
        itemMananger=FilterItemMananger.getInstance(mContext);
        holderList=new ArrayList<>();
        this.isVignetting=isVignetting;
    }
    public static void IniSelectedPos(int pos){
        FilterAdapter.selectedPos=pos;
    }
    public static int getSelectedPos(){
        return selectedPos;
    }
    @Override
    public int getItemCount() {
        return itemMananger.getCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        MyHolder holder1 = (MyHolder) holder;
        RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The first two tiles get a 20dp left margin and the rest 10dp; for example position 1
        // gets 20dp and position 2 gets 10dp.
        layoutParams.leftMargin= DisplayUtil.dpToPx(holder.itemView.getContext(),pos<=1?20:10);
        holder1.layout.setLayoutParams(layoutParams);

        // Recycles the bitmap left from the tile's previous binding before the new icon is set.
        ImageViewRecycler.recycle(holder1.item);
        FilterRes filterRes =(FilterRes) itemMananger.getRes(pos);
        holder1.item.setImageBitmap(filterRes.getIconBitmap());
        holder1.name.setText(filterRes.getName());
        // The tag carries the FilterRes, so code receiving the clicked view can read which filter
        // it shows.
        holder1.itemView.setTag(filterRes);
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection and seek bar state are updated before the outside listener runs, so
                // getSelectedPos already returns the tapped position inside itemClick.
                setSelectedPos(pos);
                if (listener != null) listener.itemClick(((MyHolder) holder).itemView, pos);
            }
        });

        // Only the selected tile shows the mark and the strength layout; every rebind resets other
        // tiles to GONE.
        if (selectedPos == pos) {
            holder1.concentrationLayout.setVisibility(View.VISIBLE);
            holder1.selected.setVisibility(View.VISIBLE);
        } else {
            holder1.concentrationLayout.setVisibility(View.GONE);
            holder1.selected.setVisibility(View.GONE);
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, so the item's layout params are set
        // explicitly below.
        View view = inflater.inflate(IdController.getIntlayout("layout_filter_item"), null, true);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        MyHolder holder = new MyHolder(view);
        holderList.add(holder);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }




    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView item;
        private ImageView selected;
        private View layout,concentrationLayout;
        private FrameLayout titleBg;
        private TextView name;

        public MyHolder(View itemView) {
            super(itemView);
            layout=itemView;
            item = (ImageView) itemView.findViewById(IdController.getIntid("effect_item"));
            selected = (ImageView) itemView.findViewById(IdController.getIntid("effect_selected"));
            titleBg = (FrameLayout) itemView.findViewById(IdController.getIntid("effect_item_title_bg"));
            name = (TextView) itemView.findViewById(IdController.getIntid("effect_name"));
            concentrationLayout=itemView.findViewById(IdController.getIntid("concentration_regulation_layout"));

        }

    }

    public interface OnItemClickListener {

        void itemClick(View view, int pos);

        void onClickVignette(View v);
    }

    // Clicking the selected item again (other than the first) toggles the seek bar.
    public void setSelectedPos(int pos) {
        // Position 0 never opens the seek bar. For example, with 3 selected, tapping 3 flips the
        // flag to open and calls onShow(true, 3); tapping 5 next calls onShow(false, 5) and clears
        // the flag.
        if (selectedPos == pos &&  selectedPos!=0) {
            if(showSeekBarListener!=null){
                seekBarIsOpen =!seekBarIsOpen;
                showSeekBarListener.onShow( seekBarIsOpen,pos);
            }
        } else {
            if (seekBarIsOpen) showSeekBarListener.onShow(false,pos);
            seekBarIsOpen = false;
        }
        int previousPos = selectedPos;
        selectedPos = pos;
        // Both the new and the previous tile are rebound so the mark moves; when they are the same
        // position that tile is just rebound twice.
        notifyItemChanged(pos);
        notifyItemChanged(previousPos);
    }

    public void setShowSeekBarListener(OnShowSeekBarListener showSeekBarListener){
        this.showSeekBarListener=showSeekBarListener;
    }
    public interface OnShowSeekBarListener {
        void onShow(boolean show,int pos);
    }
}
