/*
 * Binds a list of objects into a RecyclerView, each VideoItemInfo as a video tile and any other
 * entry as an ad slot, followed by two empty filler rows. Video tiles show a thumbnail loaded
 * asynchronously through BitmapCache, the duration, a selection number taken from
 * GallerySeletedAdapter.videoManageSelect, and cut and play buttons; taps are forwarded to a
 * GalleryAdapter.GalleryAdapterListener. Because holders are reused while a thumbnail load is
 * pending, the load callback looks up the tile now at the position through the layout manager and
 * mediaHolderList. The selection number is computed at bind time, so a tile shows a new number
 * only after it is rebound.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class FindVideoAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * A null list passed to the constructor becomes an empty one; otherwise the caller's list is
     * used directly, so changes to it appear after a notify.
     */
    private List<Object> objectList;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat formatter;
    /**
     * Every MediaHolder created, used to map a laid-out view back to its holder; release empties
     * it.
     */
    private List<MediaHolder> mediaHolderList;
    private GalleryAdapter.GalleryAdapterListener listener;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Pending tasks; push adds at the head and executeRunnable takes from the tail, so tasks run
     * oldest first.
     */
    private Deque<Runnable> runnableDeque;
    /**
     * -1 is the initial state, in which setItemIcon drains the task queue straight away;
     * setScrollState replaces it.
     */
    private int scrollState=-1;

    private View nativeAdView;

    public FindVideoAdAdapter(Context context, List<Object> list, RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;

        this.objectList = list != null ? list : new ArrayList<>();

        mediaHolderList = new ArrayList<>();
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Durations are formatted as milliseconds since the epoch, and GMT keeps the device time
        // zone from shifting them; 75000 shows as 01:15.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        runnableDeque=new LinkedList<>();
    }


    // Queues a task, keeping no more pending tasks than there are holders.
    private void putRun(Runnable run){
        // If the queue then holds more tasks than there are holders, the oldest is dropped; with 4
        // holders, a fifth task evicts the first one queued.
        synchronized (runnableDeque){
            runnableDeque.push(run);
            if(runnableDeque.size()>mediaHolderList.size())runnableDeque.pollLast();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 1 is a content row; any other type becomes a blank filler view.
        if (type == 1) {
            View root = View.inflate(context, IdController.getIntlayout("gallery_ad_list_item"), null);
            MediaHolder mediaHolder = new MediaHolder(root);
            mediaHolderList.add(mediaHolder);
            return mediaHolder;
        } else {
            return new FillHolder(new View(context));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Filler rows have nothing to bind.
        if (!(viewHolder instanceof MediaHolder)) return;
        final MediaHolder holder = (MediaHolder) viewHolder;


        ViewGroup.LayoutParams layoutParams = holder.textNumber.getLayoutParams();
        // Sets the badge's height to its layout width so it keeps a square footprint.
        layoutParams.height = layoutParams.width ;
        holder.textNumber.setLayoutParams(layoutParams);

        if (objectList.get(i) instanceof VideoItemInfo) {

            holder.showMedia();
            holder.iconImage.setImageBitmap(null);


            VideoItemInfo item = (VideoItemInfo) objectList.get(i);

            // Number badge and cut button start hidden and appear only when the item's id is found
            // in the shared selection list.
            holder.textNumber.setVisibility(View.GONE);
            holder.imgVideoCut.setVisibility(View.GONE);
            for (int k = 0; k < GallerySeletedAdapter.videoManageSelect.size(); k++) {
                if (item.getId() == GallerySeletedAdapter.videoManageSelect.get(k).getId()) {
                    holder.textNumber.setVisibility(View.VISIBLE);
                    // The badge shows the 1-based place in the selection list: an item at index 0
                    // reads "1", one at index 2 reads "3"; changing k here is harmless because the
                    // loop breaks right after.
                    holder.textNumber.setText(String.valueOf(++k));
                    holder.imgVideoCut.setVisibility(View.VISIBLE);
                    break;
                }
            }
            // Clears the old thumbnail before the new load so a reused tile does not keep another
            // video's image.
            holder.iconImage.setImageResource(IdController.getIntcolor("transparent"));
            setItemIcon(i, holder, item);
        } else {
            holder.showAD();

            // A view can have only one parent, so the ad view is detached from its current
            // container before being added; removeAllViews empties that whole container.
            if (nativeAdView != null) {
                ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                if (parent != null) parent.removeAllViews();
                holder.adView.addView(nativeAdView);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Two positions past the list are always reported; getItemViewType maps them to fillers.
        return objectList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= objectList.size()) {
            return 2;
        } else {
            return 1;
        }
    }



    private void setItemIcon(final int position, final MediaHolder mediaHolder, final VideoItemInfo info) {
        // Locks on the adapter, so only one setItemIcon body runs at a time.
        synchronized (this) {
            // Only videos get a thumbnail request; other items keep the cleared icon.
            if (info.isVideo()) {
                BitmapCache.getInstance().loadBitmap(AppContextHolder.context, info.getPath(), new BitmapCache.CropCallback() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bitmap, boolean fromCache) {
                        if (bitmap != null && !bitmap.isRecycled()) {

                            // A bitmap that arrives later may land after this holder was rebound.
                            // In that case the view now at the position is looked up, falling back
                            // to the original holder only while it is still bound to that position.
                            MediaHolder holder = fromCache ? mediaHolder : findHolderByPosition();
                            if (holder == null && mediaHolder.getAdapterPosition() == position) holder = mediaHolder;
                            if (holder != null) holder.iconImage.setImageBitmap(bitmap);

                            info.setReadIcon(true);
                        } else {
                            info.setReadIcon(false);
                        }

                    }

                    // Returns null without a layout manager, or when no view is laid out at the
                    // position, such as after the tile has scrolled off.
                    private MediaHolder findHolderByPosition() {
                        MediaHolder holder = null;
                        if (layoutManager == null) return null;
                        View view = layoutManager.findViewByPosition(position);
                        synchronized (mediaHolderList) {
                            for (MediaHolder mediaHolder : mediaHolderList) {
                                if (mediaHolder.itemView == view) {
                                    holder = mediaHolder;
                                    break;
                                }
                            }
                        }
                        return holder;
                    }
                });
            }

            String time = info.getAddedTime();
            // A numeric added time shows a two-field placeholder and anything else a three-field
            // one; no actual date is printed.
            if (time != null && isNumeric(time)) {
                mediaHolder.timeText1.setText("--/--");

            } else {
                mediaHolder.timeText1.setText("--/--/--");
            }

            mediaHolder.totalTime.setText(formatter.format(info.getDuration()));
            // Listeners capture the bind position, so a click reports the position the tile was
            // last bound with; setListener has to be called before the first click.
            mediaHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onSelet(position);
                }
            });
            mediaHolder.imgVideoCut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoCut(position,(VideoItemInfo) objectList.get(position));
                }
            });
            mediaHolder.playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPlayVideo((VideoItemInfo) objectList.get(position));
                }
            });
            // While the scroll state is still the initial -1, queued tasks run at once on this
            // thread.
            if(scrollState==-1)executeRunnable();
        }
    }



    public void executeRunnable(){
        synchronized (runnableDeque){
            while (runnableDeque.size()>0){
                runnableDeque.pollLast().run();
            }
        }
    }

    /**
     * The pattern allows zero or more digits, so "123" matches and "12a" does not.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Once cleared, findHolderByPosition finds no holder, and load callbacks fall back to the
     * captured holder only while it still sits at its position.
     */
    public void release() {
        if (mediaHolderList != null) {
            mediaHolderList.clear();
        }
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        public TextView totalTime, timeText1,textNumber;
        public ImageView iconImage, imgMask,imgVideoCut;
        public RelativeLayout mediaLayout, textLayout;
        public FrameLayout adView;
        public View playVideo;

        public MediaHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            mediaLayout = (RelativeLayout) itemView.findViewById(IdController.getIntid("studio_media_layout"));
            textLayout = (RelativeLayout) itemView.findViewById(IdController.getIntid("studio_text_layout"));
            adView = (FrameLayout) itemView.findViewById(IdController.getIntid("studio_ad_view"));
            totalTime = (TextView) itemView.findViewById(IdController.getIntid("video_time_text"));
            iconImage = (ImageView) itemView.findViewById(IdController.getIntid("img_studio_icon"));
            imgMask = (ImageView) itemView.findViewById(IdController.getIntid("img_studio_mask"));
            textNumber = (TextView) itemView.findViewById(IdController.getIntid("text_number"));
            imgVideoCut=(ImageView)itemView.findViewById(IdController.getIntid("img_video_cut"));
            timeText1 = (TextView) itemView.findViewById(IdController.getIntid("studio_time_text1"));
            playVideo=itemView.findViewById(IdController.getIntid("play_video"));
        }

        public void showMedia() {
            mediaLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        public void showAD() {
            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Blank holder used for the two trailing filler positions.
     */
    public class FillHolder extends RecyclerView.ViewHolder {

        public FillHolder(View itemView) {
            super(itemView);
        }
    }

    public void setListener(GalleryAdapter.GalleryAdapterListener listener) {
        this.listener = listener;
    }
    public List<Object> getObjectList() {
        return objectList;
    }

    /**
     * Any value other than -1 stops setItemIcon from draining the task queue.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

}
