/*
 * Lists saved project drafts in a RecyclerView, one row per entry of the list passed in, showing a
 * thumbnail, the draft name and its duration. Row taps and menu-icon taps go by position to the
 * onClickItemDraft listener, if one is set. Thumbnails load asynchronously. Each ImageView's tag
 * holds the path it is waiting for, so a late result for a recycled row is dropped.
 * deleteProjectDraft removes a draft from this list, from its own storage and from the
 * ProjectDraftManager singleton, then redraws the whole list.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.IconBitmapPool;

import lib.media.bitmap.util.BitmapCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class ListDraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private onClickItemDraft onClickItemFolder;
    /**
     * The constructor keeps the caller's list itself, so removals made here are seen by the caller
     * and changes made by the caller are seen here.
     */
    private ArrayList<DraftAdapter.ProjectDraftDraft> draftManagers;
    private SimpleDateFormat bigFormatter;
    private SimpleDateFormat formatter;

    public void setOnClickItemFolder(onClickItemDraft onClickItemFolder) {
        this.onClickItemFolder = onClickItemFolder;
    }

    public ListDraftAdapter(Context context, ArrayList<DraftAdapter.ProjectDraftDraft> listFolder) {
        this.context = context;
        this.draftManagers = listFolder;

        // Both formatters use UTC, so a millisecond count formats as an elapsed time and not as a
        // clock time in the device's zone.
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @Override
    public int getItemCount() {
        return draftManagers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DraftHolder draftHolder = (DraftHolder) holder;
        DraftAdapter.ProjectDraftDraft projectDraft = draftManagers.get(position);

        // The thumbnail is set up first; this also clears any tag left on the recycled holder.
        buildDraftIcon(projectDraft.getProjectDraft() ,draftHolder , position);

        draftHolder.tvNameFolder.setText(projectDraft.getProjectDraft().getDraftName());
        long time = projectDraft.getProjectDraft().getTime();
        // One hour or more uses hours, e.g. 3725000 ms shows "01:02:05"; otherwise minutes and
        // seconds, e.g. 125000 ms shows "02:05".
        if (time >= 60 * 60 * 1000) {
            draftHolder.tvTimeDraft.setText(bigFormatter.format(time));
        } else {
            draftHolder.tvTimeDraft.setText(formatter.format(time));
        }
        draftHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemFolder != null) {
                    onClickItemFolder.onClick(position);
                }
            }
        });
        draftHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemFolder != null) {
                    onClickItemFolder.onClickMenuItem(position);
                }
            }
        });
    }

    /**
     * For a null draft nothing is removed, but the list is still redrawn. Otherwise positon must
     * be a valid index into draftManagers: that entry is removed, the draft deletes its own data,
     * and the manager then drops it.
     */
    public void deleteProjectDraft(ProjectDraft projectDraft,int positon){
        if (projectDraft!=null){
            draftManagers.remove(positon);
            projectDraft.delProjectDraft();
            ProjectDraftManager.getInstance().delProjectDraft(projectDraft);
        }

        // A full refresh rebinds every row, so the position captured by each click listener
        // matches the shortened list.
        notifyDataSetChanged();
    }

    private void buildDraftIcon(ProjectDraft projectDraft, final DraftHolder holder, final int position){
        // Clearing the tag first makes any callback still pending for this holder's previous draft
        // fail its path check.
        holder.imgAvatar.setTag(null);
        // A damaged draft and a draft whose current memento is not valid both get the missing
        // icon, and no load starts.
        boolean isDamaged = projectDraft.checkDamage();
        final int missIcon = IdController.getIntmipmap("img_draft_miss_icon");//加载丢失或损坏图标
        if (isDamaged){
            holder.imgAvatar.setImageResource(missIcon);
        }else {
            ProjectMemento projectMemento = projectDraft.getNowMemento();
            if (projectMemento.checkValid()){
                final String showPath = projectMemento.firstVideoPath();
                if (showPath!=null){
                    // The path is stored before loading so that each callback can confirm the row
                    // still shows this draft.
                    holder.imgAvatar.setTag(showPath);
                    BitmapCache.CropCallback callback = new BitmapCache.CropCallback() {
                        @Override
                        public void onBitmapCropFinish(final Bitmap outBitmap, boolean isCircle) {
                            // Ignores null or recycled bitmaps, and results for a path the row no
                            // longer shows.
                            if (outBitmap!=null && !outBitmap.isRecycled()
                                    && showPath.equals(holder.imgAvatar.getTag())){
                                if (isCircle){
                                    holder.imgAvatar.setImageBitmap(outBitmap);
                                }else {
                                    holder.imgAvatar.setImageBitmap(outBitmap);
                                }
                            }
                        }
                    };
                    if (showPath.contains("file://")){
                        IconBitmapPool.getSingleton().getBitmap(context,
                                Uri.parse(showPath), new BitmapCallback() {
                            @Override
                            public void onBitmapCropFinish(Bitmap outBitmap) {
                                if (showPath.equals(holder.imgAvatar.getTag())) {
                                    holder.imgAvatar.setImageBitmap(outBitmap);
                                }
                            }
                        });
                    }else {
                        BitmapCache.getInstance().loadBitmap(AppContextHolder.instance,
                                showPath, callback);
                    }
                }
            }else {
                holder.imgAvatar.setImageResource(missIcon);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params.
        return new DraftHolder(LayoutInflater.from(context).inflate(R.layout.item_list_draft, parent, false));

    }

    public class DraftHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView tvNameFolder;
        TextView tvTimeDraft;
        ImageView imgMenu;

        public DraftHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_draft);
            imgMenu = (ImageView) itemView.findViewById(R.id.iv_menu_file);
            tvNameFolder = (TextView) itemView.findViewById(R.id.tv_name_draft);
            tvTimeDraft = (TextView) itemView.findViewById(R.id.tv_time_draft);
        }
    }

    /**
     * onClick is for the row and onClickMenuItem is for its menu icon; both take the adapter
     * position.
     */
    public interface onClickItemDraft {
        void onClick(int position);
        void onClickMenuItem(int position);
    }
}
