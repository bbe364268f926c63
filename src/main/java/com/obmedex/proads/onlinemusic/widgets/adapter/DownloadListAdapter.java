/*
 * Binds a list of MusicRes items to rows. Only the row at playPos is shown expanded, with its play
 * controls, delete and use buttons and a rotating icon. Tapping a row toggles playPos, asks the
 * DownloadAdapterListener to start or stop playback, and rebinds the old and new rows; delete,
 * copy, use and play-button taps are only forwarded to that listener. Playback times arrive
 * through setTotalTimeStr and setNowPlayTime, are stored for later binds and pushed into every
 * holder created so far. setPlayImg and setPauseImg change only the holder last bound as the
 * selected row, and controller events from each holder are relayed to controllerListener.
 */
package com.obmedex.proads.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.R;
import com.obmedex.proads.onlinemusic.resources.OnlineMusicManager;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Index of the expanded, selected row; -1 means none is selected.
	 */
	private int playPos = -1;
	private Context context;
	private List<MusicRes> musicResList;
	private SimpleDateFormat formatter;
	private String totalTimeStr;
	private String nowTimeStr;
	/**
	 * Last values given to setTotalTimeStr and setNowPlayTime, reapplied to every row on bind.
	 */
	private long totalTime;
	private long nowTime;
	/**
	 * Holder last bound as the selected row; cleared when that holder is rebound to another
	 * position, and the only target of setPlayImg and setPauseImg.
	 */
	private MusicHolder seletedHolder;
	private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;
	private DownloadAdapterListener listener;
	/**
	 * Every holder this adapter has created; time updates loop over it, and nothing in this class
	 * removes entries.
	 */
	private List<MusicHolder> musicHolderList;

	public DownloadListAdapter(Context context, List<MusicRes> musicResList) {
		super();
		this.context = context;
		this.musicResList = musicResList;
		this.formatter = new SimpleDateFormat("mm:ss", Locale.US);
		// GMT means a millisecond count formats as plain minutes and seconds with no zone offset,
		// e.g. 83000 gives "01:23".
		this.formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		musicHolderList = new ArrayList<MusicHolder>();
	}
	
	/**
	 * Takes the manager's current list and rebinds all rows; playPos is left as it was, so it
	 * still names the same index.
	 */
	public void addMusicResList() {
		this.musicResList = OnlineMusicManager.getInstance().getResList();
		notifyDataSetChanged();
	}
	
	public void deletMusicResList() {
		this.musicResList = OnlineMusicManager.getInstance().getResList();
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		MusicHolder holder = (MusicHolder) viewHolder;
		final MusicRes musicRes = musicResList.get(position);
		holder.nameText.setText(musicRes.getMusicName());
		holder.tvMusicName.setText(musicRes.getMusicName());
		// Selection state is reset first because the holder may be recycled from the row that was
		// selected.
		holder.nameText.setSelected(false);
		holder.iconImage.setImageResource(R.mipmap.img_music_headportrait);
		holder.iconImage.setBackgroundResource(R.mipmap.img_music_headportraitbg);
		if (playPos == position) {
			Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
			holder.iconImage.clearAnimation();
			holder.iconImage.startAnimation(operatingAnim);
			holder.iconImage.setImageResource(R.mipmap.img_music_headportrait2);
			holder.nameText.setSelected(true);
			seletedHolder = holder;
			holder.second_info.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.VISIBLE);
			holder.del.setVisibility(View.VISIBLE);
			holder.use.setVisibility(View.VISIBLE);
			// Playing keeps the rotation and shows the online play image; paused stops it and
			// shows the stop image; with no listener, playImage is not touched.
			if (listener != null) {
				if (listener.isPlay()) {
					holder.playImage.setImageResource(R.mipmap.img_music_play_online);
				} else {
					holder.iconImage.clearAnimation();
					holder.playImage.setImageResource(R.mipmap.img_music_stop);
				}
			}
		} else {
			// A recycled holder that was the selected one must stop being the target of setPlayImg
			// and setPauseImg.
			if (seletedHolder == holder) {
				seletedHolder = null;
			}
			holder.nameText.setSelected(false);
			holder.iconImage.clearAnimation();
			holder.second_info.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
			holder.del.setVisibility(View.GONE);
			holder.use.setVisibility(View.GONE);
			holder.iconImage.clearAnimation();
			holder.playImage.setImageResource(R.mipmap.img_music_stop);
		}

		
		// Times come from the stored totals, not the item; the left label resets to "0:00" until
		// the next setNowPlayTime call.
		holder.timeRightText.setText(totalTimeStr);
		holder.timeLeftText.setText("0:00");
		holder.playMusicControllerView.setTime(totalTime);
		holder.playMusicControllerView.setPlayProgress((int) nowTime);
		
		// All handlers below use the position captured when this row was bound.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Example: with playPos 2, tapping row 5 rebinds row 2 collapsed, starts row 5
					// and sets playPos to 5; tapping row 5 again stops it and sets playPos to -1.
					if (playPos == position) {
						listener.stopPlayMusicRes(musicRes);
						playPos = -1;
					} else {
						// The old row is rebound so it loses its expanded look.
						notifyItemChanged(playPos);
						listener.startPlayMusicRes(musicRes);
						// Reset so rows bound before the next time update show progress 0.
						nowTime = 0;
						playPos = position;
					}
					// Rebinds the tapped row so it expands or collapses to match the new playPos.
					notifyItemChanged(position);
				}
				
			}
		});
		
		holder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					// Delete and copy report the bind-time position, while use reports the item
					// itself.
					listener.delete(position);
				}
			}
		});
		
		holder.use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.use(musicRes);
				}
			}
		});
		
		holder.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.clickPlayButton(view);
				}
			}
		});
		
		holder.copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.copy(position);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the layout root's own layout parameters are not applied.
		View inflate = View.inflate(context, R.layout.item_download_music_list, null);
		MusicHolder viewHolder = new MusicHolder(inflate);
		// Registered so setNowPlayTime and setTotalTimeStr also reach this holder.
		musicHolderList.add(viewHolder);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return musicResList != null ? musicResList.size() : 0;
	}

	public interface DownloadAdapterListener {
		public boolean isPlay();
		public void startPlayMusicRes(MusicRes musicRes);
		public void stopPlayMusicRes(MusicRes musicRes);
		void delete(int pos);
		void copy(int pos);
		void clickPlayButton(View view);
		void use(MusicRes res);
	}
	
	public void setListener(DownloadAdapterListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clears the selection without calling stopPlayMusicRes, and rebinds the old row only if one
	 * was selected.
	 */
	public void cancelPlay() {
		int curPlayPos = this.playPos;
		this.playPos = -1;
		if (curPlayPos != -1) {
			notifyItemChanged(curPlayPos);
		}
	}

	public class MusicHolder extends RecyclerView.ViewHolder {
		View itemLayout;
		ImageView iconImage;
		TextView nameText;
		View playLayout;
		PlayMusicControllerNewView playMusicControllerView;
		TextView timeLeftText;
		View playButton;
		ImageView playImage;
		TextView timeRightText;
		TextView tv_name;
        private TextView tvMusicName;
        private TextView use;
        private FrameLayout del;
        private View second_info;
        private final TextView copy;

        /**
         * Looks up the row's views and applies fonts once per holder, so binding only sets content
         * and visibility.
         */
        public MusicHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.item_layout);
			iconImage = (ImageView) itemView.findViewById(R.id.img_music_icon);
			nameText = (TextView) itemView.findViewById(R.id.txt_music_name);
			nameText.setTypeface(MusicSysConfig.TextFont);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_name.setTypeface(MusicSysConfig.TextFont);
			tvMusicName = (TextView) itemView.findViewById(R.id.tv_music_name_mark);
			tvMusicName.setTypeface(MusicSysConfig.TextFont);
			TextView tvUrl = (TextView) itemView.findViewById(R.id.tv_url);
			tvUrl.setTypeface(MusicSysConfig.TextFont);
			// Same id that MyRecyclerView looks for when deciding to block scrolling.
			playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
			playMusicControllerView = (PlayMusicControllerNewView) itemView.findViewById(R.id.view_play_music_controller);
			timeLeftText = (TextView) itemView.findViewById(R.id.txt_play_left);
			timeLeftText.setTypeface(MusicSysConfig.TextFont);

			timeRightText = (TextView) itemView.findViewById(R.id.txt_play_right);
			timeRightText.setTypeface(MusicSysConfig.TextFont);
            // The time font overrides the text font set just above.
            if (MusicSysConfig.isStarVideo) {
                timeLeftText.setTypeface(MusicSysConfig.TimeFont);
                timeRightText.setTypeface(MusicSysConfig.TimeFont);
            }
			playButton = itemView.findViewById(R.id.btn_music_play);
			playImage = (ImageView) itemView.findViewById(R.id.img_music_play);
            use = (TextView) itemView.findViewById(R.id.music_use);
            use.setTypeface(MusicSysConfig.TextFont);
			copy = (TextView) itemView.findViewById(R.id.use_music_copy);
            copy.setTypeface(MusicSysConfig.TextFont);

            del = (FrameLayout) itemView.findViewById(R.id.download_music_del);
			second_info = itemView.findViewById(R.id.second_info);
			// For German, the copy and use labels are shrunk to 10 and 14 sp.
			if ("de".equals(Locale.getDefault().getLanguage())){
				copy.setTextSize(10);
				use.setTextSize(14);
			}

			// Each event is forwarded to controllerListener as read at event time, so it may be
			// set before or after holders exist; with none set, events are dropped.
			playMusicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
				
				@Override
				public void onEndTime(long timeMillis) {
					if (controllerListener != null) {
						controllerListener.onEndTime(timeMillis);
					}
				}
				

				@Override
				public void onStartTime(long timeMillis) {
					if (controllerListener != null) {
						controllerListener.onStartTime(timeMillis);
					}
				}

				

				@Override
				public void onScrollPlayBefore() {
					if (controllerListener != null) {
						controllerListener.onScrollPlayBefore();
					}
				}
				
				@Override
				public void onScrollPlayAfter() {
					if (controllerListener != null) {
						controllerListener.onScrollPlayAfter();
					}
				}

				@Override
				public void onScrollChangePlayTime(long timeMillis) {
					if (controllerListener != null) {
						controllerListener.onScrollChangePlayTime(timeMillis);
					}
				}
			});
		}

	}
	
	public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
		this.controllerListener = controllerListener;
	}

	/**
	 * Stores the time for later binds and updates every created holder, not only the selected one;
	 * the progress is the millisecond count cast to int.
	 */
	public void setNowPlayTime(long timeMillis) {
		this.nowTime = timeMillis;
		nowTimeStr = formatter.format(timeMillis);
		for (MusicHolder musicHolder : musicHolderList) {
			musicHolder.playMusicControllerView.setPlayProgress((int) timeMillis);
			musicHolder.timeLeftText.setText(nowTimeStr);
		}
	}

	/**
	 * Same pattern for the total duration: it sets each controller's time range and right label.
	 */
	public void setTotalTimeStr(long timeMillis) {
		this.totalTime = timeMillis;
		totalTimeStr = formatter.format(timeMillis);
		for (MusicHolder musicHolder : musicHolderList) {
			musicHolder.playMusicControllerView.setTime(timeMillis);
			musicHolder.timeRightText.setText(this.totalTimeStr);
		}
	}
	
	/**
	 * Stops the rotation and shows the stop image on the selected row only; nothing happens when
	 * no selected row is bound.
	 */
	public void setPlayImg() {
		if (seletedHolder != null) {
			seletedHolder.iconImage.clearAnimation();
			seletedHolder.playImage.setImageResource(R.mipmap.img_music_stop);
		}
	}
	
	/**
	 * Restarts the rotation and shows the online play image, matching the playing case in
	 * onBindViewHolder.
	 */
	public void setPauseImg() {
		if (seletedHolder != null) {
			Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.id_rotate);
			seletedHolder.iconImage.clearAnimation();
			seletedHolder.iconImage.startAnimation(operatingAnim);
			seletedHolder.playImage.setImageResource(R.mipmap.img_music_play_online);
		}
	}



}
