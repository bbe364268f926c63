/*
 * Shows the photo animation choices from the PhotoAnimManager singleton as square tiles in a
 * RecyclerView, one per resource index. Binding loads each resource's icon, marks the selected
 * tile and shows a badge for resources with a buy material. A tap moves selectedPos, rebinds the
 * old and new tiles and passes the resource to PhotoAnimsAdapterListener; setSelectedPos moves the
 * mark from outside without calling the listener.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.PhotoAnimManager;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.VideoAnimRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class PhotoAnimsAdapter extends RecyclerView.Adapter{
    private Context context;
    private PhotoAnimManager animsManager;
    /**
     * Index of the highlighted tile; starts at the first resource.
     */
    private int selectedPos = 0;
    private List<MyHolder> holderList;
    private int itemSize;

    public PhotoAnimsAdapter(Context context) {
        this.context = context;
        animsManager = PhotoAnimManager.getInstance(context);
        holderList = new ArrayList<MyHolder>();
        // Tiles are a sixth of the screen width on each side, for example 180 px on a 1080 px
        // screen.
        itemSize = DisplayUtil.getScreenWidth(context)/6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        view = layoutInflater.inflate(IdController.getIntlayout("layout_photo_anim_item"),null,true);

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemSize, itemSize);
        view.setLayoutParams(params);
        MyHolder holder = new MyHolder(view);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder)holder;
        // Frees the recycled holder's old icon bitmap before the new one is set.
        ImageViewRecycler.recycle(myHolder.item);
        final VideoAnimRes res= (VideoAnimRes) animsManager.getRes(position);
        myHolder.item.setImageBitmap(res.getIconBitmap());
        myHolder.selectView.setVisibility(selectedPos == position ? View.VISIBLE : View.GONE);
        myHolder.itemView.setTag(res);
        // Clears the container on each bind so nothing added to it stays on a reused tile.
        myHolder.linearLayout.removeAllViews();
        myHolder.itemView.setOnClickListener(v -> {
            // Taps are ignored until a listener is set, so the selection cannot change without
            // being reported.
            if (listener != null){
                int positionTemp = selectedPos;
                selectedPos =  position;
                // Rebinding the old and new positions moves the selection mark without refreshing
                // the whole list.
                notifyItemChanged(positionTemp);
                notifyItemChanged(position);
                listener.onSelectAnim(res);

            }
        });

        // Only resources with a buy material show the badge; its icon depends on isLook, and
        // INVISIBLE keeps the badge's space.
        if (res.getBuyMaterial()!=null){
            myHolder.vipp.setVisibility(View.VISIBLE);
            boolean look = res.getBuyMaterial().isLook();
            if (look)
                myHolder.vipp.setImageDrawable(context.getResources().getDrawable(IdController.getIntmipmap("img_magoad_icon")));
            else
                myHolder.vipp.setImageDrawable(context.getResources().getDrawable(IdController.getIntmipmap("img_magoad_seen_icon")));


        }else {
            myHolder.vipp.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    public int getItemCount() {
        return animsManager.getCount();
    }

    class MyHolder extends RecyclerView.ViewHolder{

        private ImageView item;
        private LinearLayout linearLayout;
        private ImageView vipp;
        private View selectView;


        public MyHolder(View itemView) {
            super(itemView);

            item = ((ImageView)itemView.findViewById(IdController.getIntid("img_trans_icon")));
            linearLayout = (LinearLayout) itemView.findViewById(IdController.getIntid("trans_ll"));
            vipp = (ImageView) itemView.findViewById(IdController.getIntid("image_vipp"));
            selectView = itemView.findViewById(IdController.getIntid("select_view"));


        }
    }


    /**
     * A value of -1 clears the mark: the old tile is rebound but no new one is.
     */
    public void setSelectedPos(int selectedPos) {
        int positionTemp = this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(positionTemp);
        if (this.selectedPos != -1)
            notifyItemChanged(selectedPos);
    }

    PhotoAnimsAdapterListener listener;

    public void setListener(PhotoAnimsAdapterListener listener) {
        this.listener = listener;
    }

    public interface PhotoAnimsAdapterListener{
        void onSelectAnim(VideoAnimRes res);
    }

}
