/*
 * Lists user-made stickers from DiyStickerAssetsManager behind a fixed add button at adapter
 * position 0. Adapter position p therefore shows resource p-1, and the item count is the resource
 * count plus one. Taps on the add button, a sticker and a sticker's delete button are sent to
 * OnItemClickListener as adapter positions. addData and removeData change the manager, then notify
 * the list so it rebinds. Sticker holders are kept in holderList so clearAll can free their
 * bitmaps through loadIMG, which also clears a holder's old bitmap before each rebind.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.resources.DiyStickerAssetsManager;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.view.image.BorderImageView;

public class DiyStickerSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Left uninitialised, so its value is 0.
     */
    private static int ADD_BTN_HOLDER;
    // must differ from ADD_BTN_HOLDER so position 0 gets the add button
    private static int SELECT_VIEW_HOLDER = 1;

    private Context context;
    private DiyStickerAssetsManager stickrAssetsManager;

    private List<SelectViewHolder> holderList = new ArrayList<>();

    public DiyStickerSelectAdapter(Context context, DiyStickerAssetsManager stickerRes) {
        this.context = context;
        this.stickrAssetsManager = stickerRes;
        // Set here, before any holder exists, because both holder constructors read it as their
        // fixed row height.
        actualHeight = DisplayUtil.dip2px(context, 74);

    }

    private OnItemClickListener listener;

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ADD_BTN_HOLDER;
        } else {
            return SELECT_VIEW_HOLDER;
        }
    }
    int actualHeight ;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these two values, so the final null is not reached.
        if (viewType == SELECT_VIEW_HOLDER) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.view_diy_sticker_icon_item, parent, false);
            SelectViewHolder holder = new SelectViewHolder(inflate);
            holderList.add(holder);
            return holder;
        } else if (viewType == ADD_BTN_HOLDER) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.view_diy_add_icon_item, parent, false);
            return new AddBtnHolder(inflate);
        }
        return null;
    }

    /**
     * Takes an adapter position and removes resource position-1; for example, removing row 3
     * deletes resource 2. If the manager throws, the exception is printed and the notify calls are
     * skipped.
     */
    public void removeData(int position) {
        try {
            stickrAssetsManager.removeRes(position - 1);
            notifyItemRemoved(position);
            // Rebinds every remaining row, including the add button, so each click listener
            // captures its shifted position.
            notifyItemRangeChanged(0, stickrAssetsManager.getCount() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addData() {
        stickrAssetsManager.addRes();
        // The new row is announced at position 1, the first slot after the add button.
        notifyItemInserted(1);
        // Rebinds all sticker rows so the positions captured by their listeners move down by one.
        notifyItemRangeChanged(1, stickrAssetsManager.getCount());
    }

    /**
     * Recycles the bitmap in every sticker holder created and sets holderList to null. It must
     * come last, since creating another sticker holder afterwards adds to that list.
     */
    public void clearAll() {

        for (int i = 0; i < holderList.size(); i++) {
            loadIMG(holderList.get(i).img_icon);
        }
        holderList.clear();
        holderList = null;
    }


    @Override
    public int getItemCount() {
        // Without a manager only the add button is shown.
        if (stickrAssetsManager != null)
            return stickrAssetsManager.getCount() + 1;
        else
            return 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectViewHolder) {
            SelectViewHolder holder1 = (SelectViewHolder) holder;
            // Clears and recycles the bitmap this holder showed before; if loading below throws,
            // the icon stays empty.
            loadIMG(holder1.img_icon);
            try {
                Bitmap bm= ((ImgStickerRes) stickrAssetsManager.getRes(position - 1)).getDiyIconBitmap();
                holder1.img_icon.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listeners are attached only if one is already set when the row binds; setting it
            // later has no effect on sticker rows until they rebind.
            if (listener != null) {
                holder1.fl_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time. It stays current only
                        // because removeData and addData rebind every row.
                        listener.onItemClick(position);
                    }
                });
                holder1.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemDelBtnClick(position);
                    }
                });
            }
        } else if (holder instanceof AddBtnHolder) {
            AddBtnHolder holder1 = (AddBtnHolder) holder;
            // Unlike sticker rows, the add button checks for a listener at click time.
            holder1.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemAddClick();
                }
            });
        }

    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout delBtn;
        public BorderImageView img_icon;
        public FrameLayout fl_icon;

        public SelectViewHolder(View itemView) {
            super(itemView);
            fl_icon = (FrameLayout) itemView.findViewById(R.id.fl_icon);
            img_icon = (BorderImageView) itemView.findViewById(R.id.img_icon);
            delBtn = (FrameLayout) itemView.findViewById(R.id.btn_del_item);
            // Height is fixed to actualHeight (74dp) whatever the layout declares.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,actualHeight));
        }
    }

    public class AddBtnHolder extends RecyclerView.ViewHolder {
        private View addBtn;

        public AddBtnHolder(View itemView) {
            super(itemView);
            addBtn = itemView.findViewById(R.id.FrameLayout1);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,actualHeight));
        }
    }

    /**
     * Returns true whenever the view held a BitmapDrawable, even if its bitmap was null or already
     * recycled, and false otherwise. The image is cleared and the drawable's callback detached
     * before recycling, so the view is not left drawing a recycled bitmap.
     */
    public boolean loadIMG(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                imageView.setImageBitmap(null);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmapDrawable.setCallback(null);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * All positions passed are adapter positions; subtract 1 to get the manager's resource index.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemAddClick();

        void onItemDelBtnClick(int position);

    }

}
