/*
 * Shows text color swatches from a WBManager, each a TextColorRes drawn as a solid color, a blur
 * icon, or a gray "none" tile. The selected position is kept in selectPos and marked by one of two
 * masks, chosen by the swatch type. A tap sends the resource to the listener and moves the
 * selection, which rebinds the old and new swatches.
 */
package nobo.svideop.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lib.image.bitmap.util.ImageViewRecycler;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.animtext.R;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ColorHolder> {
    private Context context;
    private WBManager manager;
    private int selectPos;
    private OnColorTextColorListener listener;
    public TextColorAdapter(Context context, WBManager manager) {
        this.context = context;
        this.manager = manager;
    }
    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_text_color, null, true);
        ColorHolder holder = new ColorHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        final TextColorRes textColorRes = (TextColorRes)manager.getRes(position);
        // Holders are reused, so the old bitmap, padding and background are cleared first;
        // otherwise a NONE tile's padding or a COLOR tile's background would carry over to the
        // next binding.
        ImageViewRecycler.recycle(holder.imageView);
        holder.imageView.setPadding(0, 0, 0, 0);
        holder.imageView.setBackground(null);
        if(textColorRes.getColorType() == TextColorRes.ColorType.COLOR) {
            holder.imageView.setBackgroundColor(textColorRes.getColor());
        } else if(textColorRes.getColorType() == TextColorRes.ColorType.BLUR) {
            holder.imageView.setImageBitmap(textColorRes.getIconBitmap());
        } else if(textColorRes.getColorType() == TextColorRes.ColorType.NONE) {
            // The "none" choice shows an icon on a fixed gray background, inset by 4dp on each
            // side.
            holder.imageView.setBackgroundColor(Color.parseColor("#636363"));
            holder.imageView.setImageBitmap(ImageViewRecycler.decodeResource(context.getResources(), R.mipmap.img_text_shadow_none));
            int padding = DisplayUtil.dip2px(context, 4);
            holder.imageView.setPadding(padding, padding, padding, padding);
        }
        if(position == selectPos) {
            // When selected, BLUR and NONE swatches use blurMask and plain colors use mask;
            // unselected swatches hide both.
            if(textColorRes.getColorType() != TextColorRes.ColorType.COLOR) {
                holder.blurMask.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.GONE);
            } else {
                holder.mask.setVisibility(View.VISIBLE);
                holder.blurMask.setVisibility(View.GONE);
            }
        } else {
            holder.mask.setVisibility(View.GONE);
            holder.blurMask.setVisibility(View.GONE);
        }
        // Without a listener a tap does nothing, and the selection does not move either.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClickColor(textColorRes);
                    setSelectPos(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    public void setListener(OnColorTextColorListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes the new position and then the old one; both are needed so the highlight leaves the
     * previous swatch.
     */
    public void setSelectPos(int selectPos) {
        int cachePos = this.selectPos;
        this.selectPos = selectPos;
        notifyItemChanged(selectPos);
        notifyItemChanged(cachePos);
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View mask;
        public View blurMask;
        public ColorHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            mask = itemView.findViewById(R.id.item_mask);
            blurMask = itemView.findViewById(R.id.item_blur_mask);

            // Seven swatches fit across the screen after 54dp of margin. On a 1080-pixel-wide
            // screen at density 3, 54dp is 162 pixels, so each swatch is (1080 - 162) / 7 = 131
            // pixels wide, with integer division dropping the remainder; the height is 49dp.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 54)) / 7,
                    DisplayUtil.dip2px(context, 49)));
        }
    }

    public interface OnColorTextColorListener {
        void onClickColor(TextColorRes textColorRes);
    }
}
