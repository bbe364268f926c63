/*
 * Shows a list of music resources in a RecyclerView. Unless the type is ASSETS, a header row at
 * position 0 opens a music search. Tapping a row asks the listener to start or stop playback and
 * records the playing row in playPos, then redraws the old and new rows so only the playing row
 * shows its rotating icon, use button, extra info and play button. setNowPlayTime and
 * setTotalTimeStr format playback times as mm:ss and push them into every holder created so far,
 * and binding re-applies the last values. Seek events from each row's controller view go to one
 * shared controller listener.
 */
package com.obmedex.proads.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.MusicListFragment;
import com.obmedex.proads.onlinemusic.MusicListFragment.MusicType;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView.OnMusicPlayControllerListener;
import com.pribelio.glitch.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class MusicListNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MusicRes> musicResList;
    /**
     * Holds every MusicHolder ever created and is never pruned, so time updates reach recycled and
     * off-screen holders too, not just the playing row.
     */
    private List<MusicHolder> musicHolderList;
    private MusicListFragment.MusicType musicType;

    /**
     * Index into musicResList, not an adapter position; -1 means nothing is playing.
     */
    private int playPos = -1;
    /**
     * Holder currently bound to playPos, set during binding, so play and pause can toggle its
     * animation without a rebind.
     */
    private MusicHolder seletedHolder;
    private SimpleDateFormat formatter;
    /**
     * The last time values are kept so that rows bound later show the current progress.
     */
    private long totalTime;
    private long nowTime;
    private String totalTimeStr;
    private String nowTimeStr;
    private OnMusicPlayControllerListener controllerListener;
    private MusicAdapterListener listener;

    public MusicListNewAdapter(Context context, List<MusicRes> musicResList, MusicListFragment.MusicType musicType) {
        this.context = context;
        this.musicResList = musicResList;
        this.musicType = musicType;
        // The zone is pinned to GMT so a millisecond count formats as elapsed time, e.g. 83000
        // gives 01:23. Hours are not shown, so 3723000 gives 02:03.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        musicHolderList = new ArrayList<>();
    }

    /**
     * Clears the play state without notifying the listener and redraws only the row that was
     * playing. NATIVE adds one to skip the header.
     */
    public void cancelPlay() {
        int lastPlay = playPos;
        playPos = -1;
        seletedHolder = null;
        if (lastPlay != -1) {
            if (musicType == MusicType.NATIVE) {
                notifyItemChanged(lastPlay + 1);
            } else {
                notifyItemChanged(lastPlay);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header; ASSETS has none.
        return musicResList.size() + (musicType == MusicType.ASSETS ? 0 : 1);
    }

    /**
     * Type 1 is the header, only at position 0; type 0 is a music row, and every row is type 0 for
     * ASSETS.
     */
    @Override
    public int getItemViewType(int position) {
        if (musicType == MusicType.ASSETS) {
            return 0;
        }
        if (position  == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MusicHolder) {
            // Removes the header offset, e.g. adapter position 3 maps to musicResList index 2 when
            // there is a header.
            final int dataPosition = musicType == MusicType.ASSETS ? position : position - 1;
            final MusicHolder musicHolder = (MusicHolder)holder;
            final MusicRes musicRes = musicResList.get(dataPosition);

            // Holders are recycled, so these fields are reset on every bind to clear what the
            // previous item left behind.
            musicHolder.iconImage.setBackgroundResource(R.mipmap.img_music_headportraitbg);
            musicHolder.use_info.setVisibility(View.GONE);
            musicHolder.rl_copy.setVisibility(View.GONE);
            musicHolder.nameText.setText(musicRes.getMusicName());
            musicHolder.del.setVisibility(View.GONE);

            // This row is the playing one, so it restarts the rotation and shows the playback
            // controls.
            if (playPos == dataPosition) {
                Animation operatingAnim;
                operatingAnim = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
                musicHolder.iconImage.clearAnimation();
                musicHolder.iconImage.startAnimation(operatingAnim);

                seletedHolder = musicHolder;
                musicHolder.use.setVisibility(View.VISIBLE);
                musicHolder.second_info.setVisibility(View.VISIBLE);
                musicHolder.playButton.setVisibility(View.VISIBLE);
                // If the listener reports that playback is paused, the icon is stopped again while
                // the controls stay visible.
                if (listener != null) {
                    if (!listener.isPlay()) {
                        musicHolder.iconImage.clearAnimation();
                    }
                }
            } else {
                // A recycled holder that last showed the playing row drops the reference, so
                // setPauseImg cannot animate an unrelated item.
                if (seletedHolder == musicHolder) {
                    seletedHolder = null;
                }
                musicHolder.iconImage.clearAnimation();
                musicHolder.use.setVisibility(View.GONE);
                musicHolder.second_info.setVisibility(View.GONE);
                musicHolder.playButton.setVisibility(View.GONE);
                musicHolder.iconImage.clearAnimation();
            }


            // Every bound row gets the shared current and total times, not times of its own.
            musicHolder.timeRightText.setText(totalTimeStr);
            musicHolder.timeLeftText.setText(nowTimeStr);
            musicHolder.playMusicControllerView.setTime(totalTime);
            musicHolder.playMusicControllerView.setPlayProgress((int) nowTime);


            // Each bind installs new listeners that capture this row's dataPosition and musicRes.
            // With no listener set, a tap does nothing and playPos stays unchanged.
            musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A tap on the playing row stops it. Any other row starts, the old row is
                        // redrawn, then the new one. For example, with 2 playing and 5 tapped in
                        // NATIVE, adapter items 3 and 6 are redrawn.
                        if (playPos == dataPosition) {
                            listener.stopPlayMusicRes(musicRes);
                            playPos = -1;
                            if (musicType == MusicType.NATIVE) {
                                notifyItemChanged(dataPosition + 1);
                            } else {
                                notifyItemChanged(dataPosition);
                            }
                        } else {
                            listener.startPlayMusicRes(musicRes);
                            if (playPos != -1) {
                                if (musicType == MusicType.NATIVE) {
                                    notifyItemChanged(playPos + 1);
                                } else {
                                    notifyItemChanged(playPos);
                                }
                            }
                            playPos = dataPosition;
                            if (musicType == MusicType.NATIVE) {
                                notifyItemChanged(dataPosition + 1);
                            } else {
                                notifyItemChanged(dataPosition);
                            }
                        }
                    }
                }
            });

            musicHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickPlayButton(v);
                    }
                }
            });

            musicHolder.use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This calls the listener without a null check, so setListener must be called
                    // before the use button can be tapped.
                    listener.use(musicRes);
                }
            });
        } else if (holder instanceof HeadHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchMusic();
                    }
                }
            });
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Music rows are recorded in musicHolderList so that time updates can reach them.
        if (viewType == 0) {
            View view = View.inflate(context, R.layout.item_download_music_list, null);
            MusicHolder musicHolder = new MusicHolder(view);
            musicHolderList.add(musicHolder);
            return musicHolder;
        } else {
            // The view is inflated without a parent, so it has no layout params. It gets full
            // width and a fixed height of 74 dp, converted to pixels.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_scan , null, true);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 74)));
            return new HeadHolder(view);
        }
    }

    public void setListener(MusicAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the stored time and all existing holders at once, with no rebind. For example, 5000
     * ms shows as 00:05.
     */
    public void setNowPlayTime(long time) {
        this.nowTime = time;
        this.nowTimeStr = formatter.format(time);
        for (MusicHolder musicHolder : musicHolderList) {
            musicHolder.playMusicControllerView.setPlayProgress((int) time);
            musicHolder.timeLeftText.setText(nowTimeStr);
        }
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.controllerListener = listener;
    }

    /**
     * Restarts the rotating animation on the playing row's icon; if that row is not bound, nothing
     * happens.
     */
    public void setPauseImg() {

        if (seletedHolder != null) {
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
            seletedHolder.iconImage.clearAnimation();
            seletedHolder.iconImage.startAnimation(operatingAnim);
        }
    }

    /**
     * Stops the playing row's icon animation, if that row is bound.
     */
    public void setPlayImg() {

        if (seletedHolder != null) {
            seletedHolder.iconImage.clearAnimation();
        }
    }

    /**
     * Takes a data index. Only the new row is redrawn, with a one-row shift for the NATIVE header.
     */
    public void setPlayPos(int pos) {
        playPos = pos;
        if (musicType == MusicType.NATIVE) {
            notifyItemChanged(pos + 1);
        } else {
            notifyItemChanged(pos);
        }
    }

    /**
     * Stores the track length and pushes it into every holder's controller view and right-hand
     * time text.
     */
    public void setTotalTimeStr(long time) {
        totalTime = time;
        totalTimeStr = formatter.format(time);
        for (MusicHolder musicHolder : musicHolderList) {
            musicHolder.playMusicControllerView.setTime(time);
            musicHolder.timeRightText.setText(totalTimeStr);
        }
    }

    /**
     * Caches the row's child views once and applies the shared typeface to the name and time
     * texts.
     */
    public class MusicHolder extends RecyclerView.ViewHolder {

        View itemLayout;
        ImageView iconImage;
        TextView nameText;
        View playLayout;
        PlayMusicControllerNewView playMusicControllerView;
        TextView timeLeftText;
        TextView timeRightText;
        View playButton;
        ImageView playImage;
        private TextView use;
        private FrameLayout del;
        private TextView use_info;
        private View second_info;
        private RelativeLayout rl_copy;

        public MusicHolder(View itemView) {
            super(itemView);
            use_info = (TextView) itemView.findViewById(R.id.use_info);
            rl_copy = (RelativeLayout) itemView.findViewById(R.id.rl_copy);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconImage = (ImageView) itemView.findViewById(R.id.img_music_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_music_name);
            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            playMusicControllerView = (PlayMusicControllerNewView) itemView.findViewById(R.id.view_play_music_controller);
            timeLeftText = (TextView) itemView.findViewById(R.id.txt_play_left);
            timeRightText = (TextView) itemView.findViewById(R.id.txt_play_right);
            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = (ImageView) itemView.findViewById(R.id.img_music_play);
            use = (TextView) itemView.findViewById(R.id.music_use);
            del = (FrameLayout) itemView.findViewById(R.id.download_music_del);
            nameText.setTypeface(MusicSysConfig.TextFont);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            second_info = itemView.findViewById(R.id.second_info);
            // Under a German default locale, the use label is set to 14 sp.
            if ("de".equals(Locale.getDefault().getLanguage())) {
                use.setTextSize(14);
            }
            // Each callback reads controllerListener at event time, so setting it after the
            // holders exist still takes effect.
            playMusicControllerView.setOnMusicPlayControllerListener(new OnMusicPlayControllerListener() {
                @Override
                public void onEndTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onEndTime(time);
                    }
                }

                @Override
                public void onScrollChangePlayTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onScrollChangePlayTime(time);
                    }
                }

                @Override
                public void onScrollPlayAfter() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayAfter();
                    }
                }

                @Override
                public void onScrollPlayBefore() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayBefore();
                    }
                }

                @Override
                public void onStartTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onStartTime(time);
                    }
                }
            });
        }
    }

    /**
     * Receives playback and search actions from the adapter. isPlay is asked during binding to
     * decide whether the playing row's icon rotates.
     */
    public interface MusicAdapterListener{
        void startPlayMusicRes(MusicRes musicRes);
        void stopPlayMusicRes(MusicRes musicRes);
        void clickPlayButton(View view);
        boolean isPlay();
        void onSearchMusic();
        void use(MusicRes musicRes);
    }
    /**
     * Holds the search header row, which needs no cached views.
     */
    class HeadHolder extends RecyclerView.ViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }
}
