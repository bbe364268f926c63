/*
 * Binds video items as fixed-size gallery tiles and any other entry as the ad slot set through
 * setAdView, then appends two filler rows. Tile width is half the screen minus 30dp, and tiles are
 * 5/4 as tall as they are wide. Each video binding is wrapped in a Runnable and queued with
 * putRun; the queue drains at once while the scroll state is the initial -1, otherwise it waits
 * until a caller invokes executeRunnable. Thumbnails load asynchronously through BitmapCache, and
 * their callback finds the tile now at the position through the layout manager and
 * mediaHolderList, because holders may have been reused in the meantime.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class GalleryAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<Object> objectList;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat formatter;
    private List<MediaHolder> mediaHolderList;
    private GalleryAdapter.GalleryAdapterListener listener;
    private RecyclerView.LayoutManager layoutManager;
    private Deque<Runnable> runnableDeque;
    /**
     * -1 lets queued bindings run as soon as they are added; any other value leaves them for an
     * explicit executeRunnable call.
     */
    private int scrollState=-1;

    private View nativeAdView;
    /**
     * Tile width in pixels, (screen width − 30dp) / 2; on a 1080px screen where 30dp converts to
     * 90px this gives 495.
     */
    private int iconSize;

    public GalleryAdAdapter(Context context, List<Object> list , RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.layoutManager=layoutManager;

        this.objectList = list != null ? list : new ArrayList<>();

        mediaHolderList = new ArrayList<>();
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        iconSize=(DisplayUtil.getScreenWidth(context)-DisplayUtil.dpToPx(context,30))/2;
        runnableDeque=new LinkedList<>();
    }


    // Queues a task, keeping no more pending tasks than there are holders.
    private void putRun(Runnable run){
        // Keeps at most one pending task per holder: push puts the new task at the head and
        // pollLast drops the oldest from the tail.
        synchronized (runnableDeque){
            runnableDeque.push(run);
            if(runnableDeque.size()>mediaHolderList.size())runnableDeque.pollLast();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 1) {
            View root = View.inflate(context, IdController.getIntlayout("gallery_ad_list_item"),null);
            MediaHolder mediaHolder = new MediaHolder(root);
            mediaHolderList.add(mediaHolder);
            return mediaHolder;
        } else {
            return new FillHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (!(viewHolder instanceof MediaHolder)) return;
        final MediaHolder holder = (MediaHolder)viewHolder;
        // Non-video entries become the ad slot.
        if (objectList.get(i) instanceof VideoItemInfo) {

            holder.showMedia();
            // Cleared now so a reused tile shows no stale image while its deferred binding waits
            // in the queue.
            holder.iconImage.setImageBitmap(null);

            setItemIcon(i, holder, (VideoItemInfo) objectList.get(i));
        } else {
            holder.showAD();

            // A view can have only one parent, so the ad view is detached from its current
            // container first; removeAllViews empties that whole container.
            if(nativeAdView!=null){
                ViewGroup parent= (ViewGroup) nativeAdView.getParent();
                if(parent!=null)parent.removeAllViews();
                holder.adView.addView(nativeAdView);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Two filler positions follow the list; getItemViewType gives them type 2.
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
        // The holder and position are captured now and used when the task runs; since tasks run
        // oldest first, the latest binding of a reused holder is applied last.
        putRun(new Runnable() {
            @Override
            public void run() {

                if (info == null) return;
                // Cleared again at run time, since the task may run long after the bind.
                mediaHolder.iconImage.setImageBitmap(null);

                if (info.isVideo()) {
                    BitmapCache.getInstance().loadBitmap(AppContextHolder.context, info.getPath(), new BitmapCache.CropCallback() {
                        @Override
                        public void onBitmapCropFinish(Bitmap bitmap, boolean fromCache) {
                            if (bitmap != null && !bitmap.isRecycled()) {

                                // Cache hits use the holder just bound; later results look up the
                                // view now at the position and fall back to the captured holder
                                // only while it is still at that position.
                                MediaHolder holder=fromCache?mediaHolder:findHolderByPosition();
                                if(holder==null&&mediaHolder.getAdapterPosition()==position)holder=mediaHolder;
                                if(holder!=null)holder.iconImage.setImageBitmap(bitmap);

                                info.setReadIcon(true);
                            } else {
                                info.setReadIcon(false);
                            }

                        }
                        private MediaHolder findHolderByPosition(){
                            MediaHolder holder=null;
                            if(layoutManager==null)return null;
                            View view=layoutManager.findViewByPosition(position);
                            synchronized (mediaHolderList){
                                for (MediaHolder mediaHolder:mediaHolderList){
                                    if(mediaHolder.itemView==view){
                                        holder=mediaHolder;
                                        break;
                                    }
                                }
                            }
                            return holder;
                        }
                    });
                }


                String time = info.getAddedTime();
                // The empty check is needed because the pattern also matches an empty string,
                // which Long.parseLong would reject; the value is read as epoch milliseconds and
                // printed as MM/dd/yyyy in the default time zone.
                if (time != null && !time.isEmpty() && isNumeric(time)) {
                    long videoTime = Long.parseLong(info.getAddedTime());

                    mediaHolder.timeText.setText(dateFormat.format(videoTime));
                } else {
                    mediaHolder.timeText.setText("--/--/--");
                }

                // Duration is treated as milliseconds in GMT, so 75000 shows as 01:15.
                mediaHolder.totalTime.setText(formatter.format(info.getDuration()));
                mediaHolder.mediaLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setListener has to be called before the first click; the position is the
                        // one captured at bind time.
                        listener.onSelet(position);
                    }
                });
            }
        });
        // With the initial scroll state the queue, including this task, runs immediately on this
        // thread.
        if(scrollState==-1)executeRunnable();
    }

    /**
     * Runs queued tasks oldest first on the calling thread while holding the queue lock; the tasks
     * touch views, so Android requires this to be the UI thread.
     */
    public void executeRunnable(){
        synchronized (runnableDeque){
            while (runnableDeque.size()>0){
                runnableDeque.pollLast().run();
            }
        }
    }

    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Afterwards putRun's cap is zero holders, so each new task evicts the oldest pending one, and
     * load callbacks find no holder by lookup.
     */
    public void release() {
        if(mediaHolderList!=null){
            mediaHolderList.clear();
        }
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        public TextView totalTime, timeText;
        public ImageView iconImage, imgMask;
        public RelativeLayout mediaLayout, textLayout;
        public FrameLayout adView;

        public MediaHolder(View itemView) {
            super(itemView);
            // Integer math: an iconSize of 495 gives a 495 by 618 tile; the media area below is a
            // square iconSize, leaving the rest of the height for the text area.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(iconSize,iconSize* 5/4));
            mediaLayout = (RelativeLayout) itemView.findViewById(IdController.getIntid("studio_media_layout"));
            textLayout = (RelativeLayout) itemView.findViewById(IdController.getIntid("studio_text_layout"));
            adView = (FrameLayout) itemView.findViewById(IdController.getIntid("studio_ad_view"));
            totalTime = (TextView) itemView.findViewById(IdController.getIntid("video_time_text"));
            iconImage = (ImageView) itemView.findViewById(IdController.getIntid("img_studio_icon"));
            imgMask = (ImageView) itemView.findViewById(IdController.getIntid("img_studio_mask"));
            mediaLayout.setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
            timeText = (TextView) itemView.findViewById(IdController.getIntid("studio_time_text"));
        }

        public void showMedia() {
            mediaLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }

        public void showAD() {
            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }

    }

    public class FillHolder extends RecyclerView.ViewHolder {

        public FillHolder(View itemView) {
            super(itemView);
            // Fillers are half the screen wide and 90dp tall.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.getScreenWidth(context)/2,
                    DisplayUtil.dpToPx(context,90)));

        }
    }

    public void setListener(GalleryAdapter.GalleryAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The view is stored only; it is attached to a tile the next time an ad entry is bound.
     */
    public void setAdView(View adView) {
        this.nativeAdView = adView;
    }
    public void setScrollState(int scrollState){
        this.scrollState=scrollState;
    }
}
