package nobo.svideop.animtext.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.animtext.R;
import nobo.svideop.animtext.UITextFont;
import nobo.svideop.animtext.resources.AnimTextManager;
import nobo.svideop.animtext.resources.AnimTextRes;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * Lists the anim text resources of the manager. Every holder it creates is tracked so release()
 * can recycle the bitmaps of all of them.
 */
public class AnimTextAdapter extends RecyclerView.Adapter<AnimTextAdapter.AnimTextHolder> {

    /**
     * Grows by one per created holder and is emptied only by release().
     */
    private List<AnimTextHolder> holders = new ArrayList<>();
    private AnimTextManager manager;
    private Context context;
    /**
     * Starts at 0, so the first item shows its mask before any click.
     */
    private int selectPos;

    private OnClickAnimTextListener listener;

    public AnimTextAdapter(Context context, AnimTextManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    @Override
    public void onBindViewHolder(AnimTextHolder holder, int position) {
        // Holders are reused across positions, so the previous bitmap is recycled before the new
        // icon is set.
        ImageViewRecycler.recycle(holder.imageView);
        final AnimTextRes animTextRes = (AnimTextRes) manager.getRes(position);
        holder.textView.setText(animTextRes.getName());
        holder.imageView.setImageBitmap(animTextRes.getIconBitmap());
        // The listener is called without a null check, so setListener must be called before any
        // item can be clicked.
        holder.imageView.setOnClickListener(view -> {
            // The second argument is true only when a buy material exists and its isLook() is
            // true.
            if(animTextRes.getBuyMaterial() != null
                    && animTextRes.getBuyMaterial().isLook()) {
                listener.onClickItem(animTextRes, true);
            } else {
                listener.onClickItem(animTextRes, false);
            }

            // Uses the position captured at bind time, after the listener has been told.
            setSelectPos(position);
        });
        if(selectPos == position) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so labels line up whether or not an
        // item has a buy material.
        if(animTextRes.getBuyMaterial() != null) {
            holder.watchAd.setVisibility(View.VISIBLE);
            if(animTextRes.getBuyMaterial().isLook()) {
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_icon));
            } else {
                holder.watchAd.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_magoad_seen_icon));
            }
        } else {
            holder.watchAd.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public AnimTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_anim_text_list, null, true);
        AnimTextHolder holder = new AnimTextHolder(view);
        holders.add(holder);
        return holder;
    }

    public void release() {
        for(AnimTextHolder holder : holders) {
            ImageViewRecycler.recycle(holder.imageView);
        }
        holders.clear();
    }

    public void setListener(OnClickAnimTextListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the old row first, then the new one. If both are the same position, that row is
     * simply rebound twice.
     */
    public void setSelectPos(int selectPos) {
        int pos = this.selectPos;
        this.selectPos = selectPos;
        notifyItemChanged(pos);
        notifyItemChanged(this.selectPos);
    }

    public class AnimTextHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public View maskView;
        public ImageView watchAd;

        public AnimTextHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            textView = itemView.findViewById(R.id.text_view);
            maskView = itemView.findViewById(R.id.mask_view);
            watchAd = itemView.findViewById(R.id.lock_watch_ad);
            textView.setTypeface(UITextFont.UIFont);
            // Every item is 85 dp wide, whatever the screen size.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 85), RecyclerView.LayoutParams.WRAP_CONTENT));
            // On screens narrower than 540 px only the icon is shown.
            if(DisplayUtil.getScreenWidthPixels(context) < 540) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    public interface OnClickAnimTextListener {
        void onClickItem(AnimTextRes animTextRes, boolean isAddWord);
    }
}
