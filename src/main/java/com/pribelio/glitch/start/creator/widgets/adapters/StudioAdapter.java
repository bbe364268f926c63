/*
 * Shows saved media as a two-column grid in which each VideoItemInfo becomes a thumbnail cell and
 * any other list object becomes a cell holding the single native ad view. Tapping a thumbnail
 * makes it the selected position, and rebinding that cell reveals its play, share and delete
 * controls. For audio, that rebind also loads the track into the one MusicPlayService that every
 * cell shares. Play and pause clicks go through play() and pause(), which keep isPlay, playToken
 * and pauseTime in step. A background thread then polls the player once a second to move the
 * seekbar, and button clicks are forwarded to the StudioAdapterListener given to setListener.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.service.MusicPlayService;
import com.pribelio.glitch.start.creator.application.IdController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Object> objectList;
    private SimpleDateFormat dateFormat;
    private MusicPlayService playService;
    private View nativeAdView;

    private int iconSize;

    private StudioAdapterListener listener;

    /**
     * Adapter position of the selected cell, or -1 when none; only that cell shows its controls
     * and loads its track into the shared player.
     */
    private int seletPos = -1;

    /**
     * Position the next play() seeks to; it comes from the released seekbar or from pause(), and
     * resets to 0 when a track is prepared or playback ends.
     */
    private long pauseTime = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * polling thread posts its button change back there.
     */
    private Handler handler = new Handler();

    /**
     * Set by play() and cleared by pause(), stopMusicPlayService() or the poller when playback
     * ends; volatile because the polling thread reads it.
     */
    private volatile boolean isPlay = false;

    /**
     * Incremented by play(), so a polling thread from an earlier play() stops looping.
     */
    private volatile int playToken = 0;

    public StudioAdapter(Context context, List<Object> list) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount() and get() can use it directly.
        if (list == null) {
            list = new ArrayList<>();
        }
        objectList = list;
        playService = new MusicPlayService(context);
        // A fixed Locale.US keeps the digits and pattern the same whatever the device locale is.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        // Each cell is half the screen width after 30dp of margins; e.g. a 1080px screen at
        // density 3 gives (1080 - 90) / 2 = 495px.
        iconSize = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 30f)) / 2;

    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list map to type 1 (MediaHolder); type 2 produces the blank
        // FillHolder spacer.
        if (position < objectList.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The FillHolder spacer carries no data, so only MediaHolder cells are bound.
        if (holder instanceof MediaHolder) {
            final MediaHolder mediaHolder = (MediaHolder) holder;

            // A VideoItemInfo fills the media layout; any other object turns the recycled cell
            // into the ad slot in the else branch.
            if (objectList.get(position) instanceof VideoItemInfo) {
                mediaHolder.showMedia();

                final VideoItemInfo info = (VideoItemInfo) objectList.get(position);
                if (info == null) {
                    return;
                }

                // Clearing the old bitmap and tagging the view with this path lets the async
                // callback check that the recycled view still shows this item.
                mediaHolder.iconImage.setImageBitmap(null);
                mediaHolder.iconImage.setTag(info.getPath());

                if (info.isVideo()) {
                    mediaHolder.imgMusic.setVisibility(View.GONE);
                    mediaHolder.musicSeekbar.setVisibility(View.GONE);
                    mediaHolder.shareBtn.setVisibility(View.VISIBLE);
                    // The thumbnail arrives asynchronously: a result whose path no longer matches
                    // the view's tag is dropped, and readIcon records whether a usable bitmap came
                    // back.
                    BitmapCache.getInstance().loadBitmap(AppContextHolder.context, info.getPath(), (bm, isCache) -> {
                        boolean isRead = false;
                        if (bm != null && !bm.isRecycled()) {
                            isRead = true;
                            if (info.getPath() != null && info.getPath().equals(mediaHolder.iconImage.getTag())) {
                                mediaHolder.iconImage.setImageBitmap(bm);
                            }
                        }
                        info.setReadIcon(isRead);
                    });

                } else {
                    mediaHolder.iconImage.setImageResource(IdController.getIntmipmap("img_studio_music_bg"));
                    mediaHolder.imgMusic.setVisibility(View.VISIBLE);
                    mediaHolder.musicSeekbar.setVisibility(View.VISIBLE);
                    mediaHolder.shareBtn.setVisibility(View.GONE);
                    mediaHolder.musicSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Releasing the seekbar always stores the point; the player jumps
                            // there at once only while playing, otherwise the next play() seeks to
                            // it.
                            pauseTime = seekBar.getProgress();
                            if (playService.isPlaying()) {
                                playService.seekTo(pauseTime);
                            }
                        }
                    });
                }
                // DateFormat.format accepts a Number and reads it as milliseconds since the epoch.
                mediaHolder.timeText.setText(dateFormat.format(Long.valueOf(info.getAddedTime())));

                mediaHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Choosing a different cell stops the shared player before both the old
                        // and the new position rebind, so the new selection starts from a freshly
                        // prepared track.
                        if (seletPos != position) {
                            int lastPos = seletPos;
                            seletPos = position;
                            stopMusicPlayService();
                            notifyItemChanged(lastPos);
                            notifyItemChanged(position);
                        }
                    }
                });

                mediaHolder.playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The listener hears every play click; video playback is left to it,
                            // and only audio toggles the shared player here.
                            listener.onPlayBtnClick(info);

                            if (info.isVideo()) {
                                return;
                            }

                            if (playService.isPlaying()) {
                                pause();
                                mediaHolder.playBtn.setImageResource(IdController.getIntmipmap("img_studio_play"));
                            } else {
                                play();
                                mediaHolder.playBtn.setImageResource(IdController.getIntmipmap("img_studio_stop"));

                                // The token captured here ends this poller once a later play()
                                // bumps playToken, so an older thread stops at its next check
                                // instead of running beside the new one.
                                final int token = playToken;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        while (isPlay && token == playToken) {
                                            mediaHolder.musicSeekbar.setProgress(playService.getPlayTime());
                                            // When the player has stopped by itself, the loop
                                            // ends, the play icon comes back through the handler
                                            // and pauseTime rewinds, so the next play() starts
                                            // from the beginning.
                                            if (!playService.isPlaying()) {
                                                isPlay = false;
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mediaHolder.playBtn.setImageResource(IdController.getIntmipmap("img_studio_play"));
                                                    }
                                                });
                                                pauseTime = 0;
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });
                mediaHolder.shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onShareBtnClick(info);
                        }
                    }
                });
                mediaHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Audio that is playing is paused and its icon reset before the
                        // confirmation dialog appears.
                        if (!info.isVideo() && playService.isPlaying()) {
                            pause();
                            mediaHolder.playBtn.setImageResource(IdController.getIntmipmap("img_studio_play"));
                        }

                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle(IdController.getIntstring("studio_dialog_title"));
                        dialog.setPositiveButton(IdController.getIntstring("studio_dialog_yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removal is left to the listener; the selection is cleared only
                                // when a listener exists, and the negative button just closes the
                                // dialog.
                                if (listener != null) {
                                    listener.onDelBtnClick(info, position);
                                    seletPos = -1;
                                }
                            }
                        });
                        dialog.setNegativeButton(IdController.getIntstring("studio_dialog_no"), null);
                        dialog.show();
                    }
                });

                // Binding the selected audio cell loads its path, rewinds to 0 and prepares the
                // player, so every rebind of this cell starts the track over; the seekbar max is
                // the player's duration.
                if (position == seletPos) {
                    mediaHolder.imgMask.setSelected(true);
                    mediaHolder.selectedLayout.setVisibility(View.VISIBLE);
                    if (!info.isVideo()) {
                        playService.setCurrentMusicPath(info.getPath());
                        pauseTime = 0;
                        mediaHolder.playBtn.setImageResource(IdController.getIntmipmap("img_studio_play"));
                        mediaHolder.musicSeekbar.setProgress(0);

                        playService.prepare();
                        mediaHolder.musicSeekbar.setMax(playService.getDuration());
                    } else {
                        mediaHolder.playBtn.setImageResource(IdController.getIntdrawable("btn_studio_play_selector"));
                    }
                } else {
                    mediaHolder.imgMask.setSelected(false);
                    mediaHolder.selectedLayout.setVisibility(View.GONE);

                    // Binding an unselected audio cell resets its seekbar; the shared player is
                    // stopped when the selection changes.
                    if (!info.isVideo()) {
                        mediaHolder.musicSeekbar.setProgress(0);
                    }
                }
            } else {
                // Only one ad view exists, so it is detached from whatever parent held it before;
                // removeAllViews empties that earlier parent completely.
                mediaHolder.showAD();
                if (nativeAdView != null) {
                    ViewGroup p = (ViewGroup) nativeAdView.getParent();
                    if (p != null) {
                        p.removeAllViews();
                    }
                    mediaHolder.adView.addView(nativeAdView);
                }
            }
        }
    }

    /**
     * Clearing isPlay ends the poller loop, and saving the current position lets the next play()
     * resume there.
     */
    private void pause() {
        isPlay = false;
        playService.pause();
        pauseTime = playService.getPlayTime();
    }

    /**
     * Bumping playToken retires any earlier poller, then the player resumes and seeks to
     * pauseTime, which is 0 after a fresh prepare or the end of a track.
     */
    private void play() {
        isPlay = true;
        playToken++;
        playService.keepOn();
        playService.seekTo(pauseTime);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View itemView = View.inflate(context, IdController.getIntlayout("studio_list_item"), null);
            return new MediaHolder(itemView);
        } else {
            return new FillHolder(new View(context));
        }
    }

    public class FillHolder extends RecyclerView.ViewHolder {
        public FillHolder(View itemView) {
            super(itemView);
            // The spacer is half the screen width and 90dp tall.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.getScreenWidth(context) / 2, DisplayUtil.dip2px(context, 90f)));
        }
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public ImageView imgMusic;
        public SeekBar musicSeekbar;
        public TextView timeText;
        public ImageView playBtn;
        public ImageView delBtn;
        public ImageView shareBtn;
        public ImageView imgMask;

        public RelativeLayout selectedLayout;

        public RelativeLayout mediaLayout;
        public RelativeLayout textLayout;
        public FrameLayout adView;

        public MediaHolder(View itemView) {
            super(itemView);
            // Cell height is 5/4 of its width; e.g. 495px wide gives 2475 / 4 = 618px tall after
            // integer division.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(iconSize, iconSize * 5 / 4));

            mediaLayout = itemView.findViewById(IdController.getIntid("studio_media_layout"));
            textLayout = itemView.findViewById(IdController.getIntid("studio_text_layout"));
            adView = itemView.findViewById(IdController.getIntid("studio_ad_view"));

            selectedLayout = itemView.findViewById(IdController.getIntid("studio_selected_layout"));
            iconImage = itemView.findViewById(IdController.getIntid("img_studio_icon"));
            imgMask = itemView.findViewById(IdController.getIntid("img_studio_mask"));
            imgMusic = itemView.findViewById(IdController.getIntid("img_studio_music_icon"));
            musicSeekbar = itemView.findViewById(IdController.getIntid("musicTimeLine"));

            // One square LayoutParams instance is shared by the selection overlay, thumbnail and
            // mask, so the three stack at iconSize by iconSize.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
            selectedLayout.setLayoutParams(params);
            iconImage.setLayoutParams(params);
            imgMask.setLayoutParams(params);

            timeText = itemView.findViewById(IdController.getIntid("studio_time_text"));
            playBtn = itemView.findViewById(IdController.getIntid("btn_studio_play"));
            delBtn = itemView.findViewById(IdController.getIntid("btn_studio_delete"));
            shareBtn = itemView.findViewById(IdController.getIntid("btn_studio_share"));
        }

        /**
         * Cells are reused between ad and media use, so each bind calls showAD or showMedia to set
         * all three layouts.
         */
        public void showAD() {
            mediaLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
        }

        public void showMedia() {
            mediaLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect when a non-VideoItemInfo position is next bound; while it is null the ad cell
     * stays empty.
     */
    public void setAdView(View adView) {
        this.nativeAdView = adView;
    }

    public void setListener(StudioAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * onDelBtnClick receives the position captured when the cell was bound, along with its item.
     */
    public interface StudioAdapterListener {
        void onPlayBtnClick(VideoItemInfo info);

        void onShareBtnClick(VideoItemInfo info);

        void onDelBtnClick(VideoItemInfo info, int position);
    }

    /**
     * Stops the shared player and ends any poller loop; selection changes call this before
     * rebinding.
     */
    public void stopMusicPlayService() {
        playService.stop();
        isPlay = false;
    }
}
