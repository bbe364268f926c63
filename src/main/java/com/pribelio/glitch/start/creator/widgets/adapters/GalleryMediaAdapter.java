/*
 * Binds a cursor of MediaStore photos or videos to grid cells and picks image or video URIs by
 * media type. It loads each thumbnail through Glide from the file path looked up for that URI.
 * Cells whose row id is in the static selection of GallerySeletedAdapter are marked with a 1-based
 * order number and a cut button. newView stores a ViewHolder in the cell's tag and bindView reads
 * it back, so the two must stay paired. Cut and preview clicks report the cursor position stored
 * in their tags to an OnSelectedClickListener, and a separate MediaItem list tracks selection by
 * URI.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import androidx.cursoradapter.widget.CursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp3.pickat.MediaItem;
import com.mp3.pickat.MediaOptions;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.framgent.FindPhotoFragment;
import com.pribelio.glitch.start.creator.utils.IconBitmapPool;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class GalleryMediaAdapter extends CursorAdapter {

    private int mItemHeight = 0;

    private int mNumColumns = 0;

    /**
     * Selected items; this is null when the adapter is built with the shorter constructor, so a
     * list must be supplied through setMediaSelectedList before any selection call.
     */
    private List<MediaItem> mMediaListSelected;

    private Handler handler = new Handler();

    /**
     * 1 means photos; bindView treats every other value as video, while syncMediaSelectedAsOptions
     * acts only on 1 and 2.
     */
    private int mMediaType;

    private MediaOptions mMediaOptions;

    private OnSelectedClickListener selectedClickListener;

    private IconBitmapPool iconBitmapPool;
    private List<ViewHolder> holderList;

    public GalleryMediaAdapter(Context context, Cursor c, int flags, int mediaType,
                               int numColumns, MediaOptions mediaOptions) {

        // Passes null as the selection list.
        this(context, c, flags, null, mediaType, numColumns, mediaOptions);
    }

    public GalleryMediaAdapter(Context context, Cursor c, int flags,
                               List<MediaItem> mediaListSelected, int mediaType, int numColumns,
                               MediaOptions mediaOptions) {
        super(context, c, flags);

        mMediaListSelected = mediaListSelected;
        mMediaType = mediaType;
        mMediaOptions = mediaOptions;
        int wid = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 10)) / 3;

        mNumColumns = numColumns;
        iconBitmapPool = IconBitmapPool.getSingleton();
        holderList = new ArrayList<>();
    }

    /**
     * Clears the selection when the current media type doesn't allow multiple selection.
     *
     * @return true if the selection was cleared
     */
    private boolean syncMediaSelectedAsOptions() {
        switch (mMediaType) {
            default:
                return false;
            case 1:
                if (mMediaOptions.canSelectMultiPhoto()) {
                    return false;
                } else {
                    // Needs a list set through the constructor or setMediaSelectedList.
                    mMediaListSelected.clear();
                    return true;
                }
            case 2:
                if (mMediaOptions.canSelectMultiVideo()) {
                    return false;
                } else {
                    mMediaListSelected.clear();
                    return true;
                }
        }
    }

    @Override
    public void bindView(final View view, Context context, final Cursor cursor) {

        // Holder was stored as the view tag by newView.
        final ViewHolder holder = (ViewHolder) view.getTag();

        final Uri uri;

        if (mMediaType == 1)
            uri = FindPhotoFragment.imageUri(cursor);
        else
            uri = FindPhotoFragment.videoUri(cursor);
        final int height = DisplayUtil.dip2px(context, 1);
        //设置Item每行间距
        holder.itemView.setPadding(height, height, height, height);
        // Only the final row, at position count-1, gets 350dp of bottom padding, which leaves
        // space below the last cell; every other row keeps the 1dp padding set just above.
        if(cursor.getPosition() >= cursor.getCount()-1){
            holder.itemView.setPadding(height, height, height,  DisplayUtil.dip2px(context, 350));
        }
        // Glide is asked to load only when the cell is showing a different URI, so rebinding the
        // same row neither restarts the load nor blanks the picture.
        if (!uri.equals(holder.showUri)) {
            holder.showUri = uri;
            holder.iconImage.setImageBitmap(null);
            Glide.with(mContext).load(getPath(uri,mContext)).error(R.drawable.bg_error_list).into(holder.iconImage);
        }

        holder.textNumber.setVisibility(View.GONE);
        holder.imgVideoCut.setVisibility(View.GONE);
        // Tags carry the cursor position that the click listeners set up in newView hand to
        // selectedClickListener.
        holder.imgVideoCut.setTag(R.id.tag_first_id, cursor.getPosition());
        holder.playVideo.setTag(R.id.tag_first_id, cursor.getPosition());

        // Matches by MediaStore _ID against the static selection of GallerySeletedAdapter; the
        // displayed number is the 1-based index, e.g. the third selected clip shows 3.
        for (int i = 0; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
            if (getId(cursor) == GallerySeletedAdapter.videoManageSelect.get(i).getId()) {
                holder.textNumber.setVisibility(View.VISIBLE);
                holder.textNumber.setText(String.valueOf(i + 1));
                holder.imgVideoCut.setVisibility(View.VISIBLE);
                break;
            }
        }

    }

    public int getId(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _ID column.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        return cursor.getInt(columnIndex);
    }

    public List<MediaItem> getMediaSelectedList() {
        return mMediaListSelected;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    public boolean hasSelected() {
        return mMediaListSelected.size() > 0;
    }

    public boolean isSelected(Uri uri) {

        // A null URI is never selected; otherwise each selected MediaItem is compared by its
        // origin URI.
        if (null == uri)
            return false;
        for (MediaItem item : mMediaListSelected) {
            if (item.getUriOrigin().equals(uri))
                return true;
        }
        return false;
    }

    public boolean isSelected(MediaItem item) {
        return mMediaListSelected.contains(item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        ViewHolder holder = new ViewHolder();

        holder.itemView = View.inflate(context, R.layout.item_gallery_media, null);

        holder.mediaLayout = (RelativeLayout) holder.itemView.findViewById(R.id.studio_media_layout);
        holder.textLayout = (RelativeLayout) holder.itemView.findViewById(R.id.studio_text_layout);
        holder.adView = (FrameLayout) holder.itemView.findViewById(R.id.studio_ad_view);
        holder.totalTime = (TextView) holder.itemView.findViewById(R.id.video_time_text);
        holder.iconImage = (ImageView) holder.itemView.findViewById(R.id.img_studio_icon);
        holder.textNumber = (TextView) holder.itemView.findViewById(R.id.text_number);
        holder.imgVideoCut = (ImageView) holder.itemView.findViewById(R.id.img_video_cut);
        holder.timeText1 = (TextView) holder.itemView.findViewById(R.id.studio_time_text1);
        holder.playVideo = holder.itemView.findViewById(R.id.play_video);

        holder.totalTime.setVisibility(View.GONE);
        // Returning false leaves the touch unconsumed, so it passes on to the views underneath.
        holder.textNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        holder.imgVideoCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedClickListener must be set through setSelectedClickListener before the
                // cut or preview controls are clicked.
                int positino = (int) view.getTag(R.id.tag_first_id);
                selectedClickListener.onClickCutListener(positino);
            }
        });
        holder.playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int positino = (int) view.getTag(R.id.tag_first_id);
                selectedClickListener.onPreview(positino);
            }
        });
        holder.itemView.setTag(holder);

        return holder.itemView;
    }

    private String getPath(Uri uri, Context context) {
        Cursor cursor = null;
        try {
            // Reads the DATA column of the single row the URI points to and returns that file path
            // for Glide; the finally block closes the cursor on every path, including exceptions.
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void release() {

        for (ViewHolder holder : holderList) {
            loadImage(holder.iconImage);
        }
        holderList.clear();
    }

    /**
     * Releases the image a view holds: it empties the view, clears the drawable callback and
     * recycles the bitmap if it is still live. It returns true only when the view held a
     * BitmapDrawable.
     */
    public static boolean loadImage(ImageView view) {

        if (null != view) {

            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // The view is emptied before the bitmap is recycled, so it does not draw a
                // recycled bitmap.
                view.setImageBitmap(null);
                BitmapDrawable bmp = (BitmapDrawable) drawable;
                bmp.setCallback(null);
                final Bitmap bm = bmp.getBitmap();
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
                return true;
            }
        }
        return false;
    }

    public void setItemHeight(int height) {

        // An unchanged height returns early and avoids a full rebind.
        if (height == mItemHeight)
            return;
        mItemHeight = height;

        notifyDataSetChanged();
    }

    public void setMediaSelected(MediaItem item) {
        // For single-select types the previous choice is dropped first, so the list ends up
        // holding just this item.
        syncMediaSelectedAsOptions();

        // contains relies on MediaItem.equals, so an equal item is not added twice.
        if (!mMediaListSelected.contains(item))
            mMediaListSelected.add(item);

    }

    public void setMediaSelectedList(List<MediaItem> mediaListSelected) {

        // Keeps the caller's list by reference, so later edits made by either side are shared.
        mMediaListSelected = mediaListSelected;

        notifyDataSetChanged();
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public void setSelectedClickListener(OnSelectedClickListener listener) {
        selectedClickListener = listener;
    }

    public interface OnSelectedClickListener {
        void selectedClick(Uri uri);

        void onClickCutListener(int position);

        void onPreview(int position);
    }

    public class ViewHolder {
        public View itemView;
        public RelativeLayout mediaLayout;
        public RelativeLayout textLayout;
        public FrameLayout adView;
        public ImageView iconImage;
        public TextView textNumber;
        public TextView timeText1;
        public TextView totalTime;
        Uri showUri;
        public ImageView imgVideoCut;
        public View playVideo;

    }

}
