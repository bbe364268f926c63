/*
 * Lists the user's saved video works in a RecyclerView, filling each row with a thumbnail and a
 * duration label, and tracks two kinds of selection. In normal mode, tapping a row highlights it
 * through selectPos and lastPos, which reveals that row's delete and share buttons. A long press
 * turns on multi-select mode through the static flag SysConfig.isWorkIsSelest, in which taps add
 * items to selectProjectWork or remove them; cancelCheckbox ends that mode. Each holder's
 * clickable views carry their bound position as a tag, so listeners created once per holder can
 * find the current item. onClickItem and onLongClickItem are called without a null check, so
 * setDraftAdapterListener must be called before rows are tapped.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.StudioInfoProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class WorkAdapter extends RecyclerView.Adapter {
	/**
	 * Items loaded from StudioInfoProvider; the position tags set in onBindViewHolder are indexes
	 * into this list.
	 */
	private List<VideoItemInfo> videoItemInfos;
	StudioInfoProvider studioInfoProvider;
	private Context context;
	private WorkAdapter.DraftAdapterListener draftAdapterListener;
	private boolean isAllSelect = false;
	/**
	 * Items picked in multi-select mode; isExistence tests membership by reference, not by equals.
	 */
	private List<VideoItemInfo> selectProjectWork;

	/**
	 * -1 means no row; in normal mode selectPos is the expanded row, and lastPos is the row tapped
	 * before, so that both rows can be redrawn.
	 */
	private int lastPos = -1;
	private int selectPos = -1;
	private int px35dp, px40dp;
	private SimpleDateFormat formatter,bigFormatter;
    /**
     * Every holder created by onCreateViewHolder is added here and never removed, so
     * findHolderByPosition can map an item view back to its holder.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    private LinearLayoutManager layoutManager;

    public WorkAdapter(Context context, LinearLayoutManager layoutManager) {
		this.context = context;
		px35dp = DisplayUtil.dpToPx(context,35.0F);
		px40dp = DisplayUtil.dpToPx(context,40.0F);
		getData();
        viewHolderList = new ArrayList<>();
		selectProjectWork = new ArrayList<>();
		this.layoutManager = layoutManager;
		// With the UTC zone, a duration in milliseconds formats as elapsed time, e.g. 125000 gives
		// "02:05".
		formatter = new SimpleDateFormat("mm:ss", Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		// Used for durations of one hour or more: 3725000 gives "01:02:05".
		bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
		bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}

	/**
	 * Leaves multi-select mode, empties the selection, clears the highlight and rebinds every row.
	 */
	public void cancelCheckbox() {
		SysConfig.isWorkIsSelest = false;
		selectProjectWork.clear();
		selectPos = -1;
		lastPos = -1;
		notifyDataSetChanged();
	}

	/**
	 * True when at least one item is selected.
	 */
	public boolean checkCheckbox() {
		if (selectProjectWork.size() < 1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Removes the item from both the list and the provider; the full rebind renews the position
	 * tags of the rows after it.
	 */
	public void delProjectWorks(VideoItemInfo vi, int postion) {
		videoItemInfos.remove(postion);
		studioInfoProvider.deleteVideoItemInfo(vi);
		notifyDataSetChanged();
	}

	/**
	 * For each selected item, scans the list for the same instance and deletes it from the
	 * provider and the list; selectProjectWork keeps its entries.
	 */
	public void delselectProjectWorks() {
		for (int i = 0; i < selectProjectWork.size(); i++) {
			for (int j = 0; j < videoItemInfos.size(); j++) {
				if (videoItemInfos.get(j) == selectProjectWork.get(i)) {
					studioInfoProvider.deleteVideoItemInfo(videoItemInfos.get(j));
					videoItemInfos.remove(j);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds a new provider and replaces the list with its contents; the constructor calls this
	 * before the holder list and formatters are set up.
	 */
	public void getData() {
		StudioInfoProvider infoProvider = new StudioInfoProvider(context);
		this.studioInfoProvider = infoProvider;
		videoItemInfos = infoProvider.getList();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list counts as no rows.
		return videoItemInfos != null ? videoItemInfos.size() : 0;
	}

	/**
	 * Returns the adapter's own list, so a caller's changes alter the selection.
	 */
	public List<VideoItemInfo> getSelectProjectWork() {
		return selectProjectWork;
	}

	/**
	 * A null item or a null selection list gives false.
	 */
	public boolean isExistence(VideoItemInfo vi) {
		boolean isExistence = false;
		if (vi != null && selectProjectWork != null)
			for (int i = 0; i < selectProjectWork.size(); i++) {
				if (selectProjectWork.get(i) == vi) {
					isExistence = true;
				}
			}
		return isExistence;
	}

	public boolean isNoData() {
		return videoItemInfos.isEmpty();
	}

	/**
	 * Compares only counts, e.g. 3 selected of 3 gives true; an empty list with nothing selected
	 * also gives true.
	 */
	public boolean isSelectAll() {
		if (selectProjectWork.size() == videoItemInfos.size()) {
			return true;
		}
		return false;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		StudioHolder holder = (StudioHolder) viewHolder;
		VideoItemInfo vi = videoItemInfos.get(position);
		// Listeners are created once per holder, so they read the bound position from these tags
		// rather than capturing it.
		holder.delButton.setTag(IdController.getIntid("tag_first_id"), position);
		holder.editButton.setTag(IdController.getIntid("tag_first_id"), position);
		holder.layout.setTag(IdController.getIntid("tag_first_id"), position);
		holder.imgShare.setTag(IdController.getIntid("tag_first_id"), position);
		holder.editButton.setVisibility(View.VISIBLE);
		// In normal mode only the row at selectPos shows the 35dp delete icon and the share
		// button; every other row hides both.
		if(selectPos == position){
			holder.delButton.setImageResource(IdController.getIntmipmap("img_edit_del_yes"));
			holder.delButton.getLayoutParams().height = px35dp;
			holder.delButton.getLayoutParams().width = px35dp;
			holder.delButton.setVisibility(View.VISIBLE);
			holder.imgShare.setVisibility(View.VISIBLE);
		}else{
			holder.delButton.setVisibility(View.GONE);
			holder.imgShare.setVisibility(View.GONE);
		}
		// Multi-select overrides the step above: edit and share are hidden, and delButton becomes
		// a 40dp checkbox whose icon shows whether the item is selected.
		if(SysConfig.isWorkIsSelest){
			holder.imgShare.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.GONE);
			holder.delButton.getLayoutParams().height = px40dp;
			holder.delButton.getLayoutParams().width = px40dp;
			holder.delButton.setVisibility(View.VISIBLE);
			holder.delButton.setImageResource(IdController.getIntmipmap("ic_all_del_no"));
			if (isExistence(videoItemInfos.get(position))) {
				holder.delButton.setImageResource(IdController.getIntmipmap("ic_all_del_yes"));
			}
		}
		final VideoItemInfo videoItemInfo = videoItemInfos.get(position);
		if (videoItemInfo != null) {
			long duration = videoItemInfo.getDuration();
			// 3600000 ms (one hour) or more needs the hour field, which mm:ss would drop.
			if(duration>=3600000){
				holder.time.setText(bigFormatter.format(Long.valueOf(duration)));
			}else {
				holder.time.setText(formatter.format(Long.valueOf((duration))));
			}
			
			// Glide shows the file first; the BitmapCache callback below may later replace the
			// image with its own bitmap.
			Glide.with(context).load(vi.getPath()).error(R.color.transparent).into(holder.draftIcon);
			// When the flag is true the bitmap goes to the holder captured at bind time, if it still
			// shows this position. Otherwise, for the item at position 0, the holder showing adapter
			// position 0 is used if one is found, and the captured holder if not.
			BitmapCache.getInstance().loadBitmap(AppContextHolder.instance, videoItemInfo.getPath(), new BitmapCache.CropCallback() {
				@Override
				public void onBitmapCropFinish(Bitmap paramAnonymousBitmap, boolean paramAnonymousBoolean) {
					// A null or recycled bitmap leaves the image unchanged and sets the item's
					// read-icon flag to false.
					if ((paramAnonymousBitmap != null) && (!paramAnonymousBitmap.isRecycled())) {
					    if(paramAnonymousBoolean) {
                            // Checks that the holder has not been rebound to another position
                            // since the load started.
                            if (holder.getAdapterPosition() == position) {
                                holder.draftIcon.setImageBitmap(paramAnonymousBitmap);
                            }
                        }else {
                        	StudioHolder sh = position == 0 ? findHolderByPosition() : null;
                        	if(sh != null){
                        		sh.draftIcon.setImageBitmap(paramAnonymousBitmap);
							}else if (holder.getAdapterPosition() == position) {
								holder.draftIcon.setImageBitmap(paramAnonymousBitmap);
							}
                        }
						videoItemInfo.setReadIcon(true);
					} else {
						videoItemInfo.setReadIcon(false);
					}
				}
				// Takes the view that the layout manager shows at position 0 and finds its holder
				// in viewHolderList by itemView identity; returns null with no manager, no items,
				// no matching view or an exception.
				private StudioHolder findHolderByPosition(){
                    if (layoutManager != null) {
                        StudioHolder holder = null;
                        if (getItemCount() > 0) {
                            synchronized (layoutManager) {
                                try {
                                    View view = layoutManager.findViewByPosition(0);
                                    synchronized (viewHolderList) {
                                        for (RecyclerView.ViewHolder viewHolder : viewHolderList) {
                                            if (viewHolder.itemView == view && viewHolder instanceof StudioHolder) {
                                                holder = (StudioHolder) viewHolder;
                                                break;
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return holder;
                        }
                    }
                    return null;
                }
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the row's root layout parameters come from the
		// RecyclerView.
		View convertView = View.inflate(context, R.layout.item_activity_home_draft, null);
		WorkAdapter.StudioHolder holder = new WorkAdapter.StudioHolder(convertView);
		// Registered so that findHolderByPosition can find it.
		viewHolderList.add(holder);
		return holder;
	}

	/**
	 * Selects every item and redraws the rows; it does not turn on multi-select mode.
	 */
	public void selecAll() {
		selectProjectWork.clear();
		for (int i = 0; i < videoItemInfos.size(); i++) {
			selectProjectWork.add(videoItemInfos.get(i));
		}
		notifyDataSetChanged();
	}

	public void setDraftAdapterListener(WorkAdapter.DraftAdapterListener draftAdapterListener) {
		this.draftAdapterListener = draftAdapterListener;
	}

	/**
	 * Callbacks through which the adapter reports taps, deletes, plays and shares to its owner.
	 */
	public static abstract interface DraftAdapterListener {
		public abstract void delVideo(VideoItemInfo videoItemInfo, int postion);

		public abstract void onClickItem(VideoItemInfo paramVideoItemInfo);

		public abstract void onLongClickItem(VideoItemInfo paramVideoItemInfo);

		public abstract void playVideo(VideoItemInfo videoItemInfo);
		
		public abstract void shareVideo(VideoItemInfo videoItemInfo);
	}

	private class StudioHolder extends RecyclerView.ViewHolder {
		ImageView delButton, draftIcon;
		ImageView editButton,imgShare;
		View layout;
		TextView time;

		/**
		 * Looks up the row's views by resource name through IdController and attaches each
		 * listener once; every listener reads the position tag of the clicked view.
		 */
		public StudioHolder(View convertView) {
			super(convertView);
			draftIcon = (ImageView) findViewById(IdController.getIntid("draft_icon"));
			editButton = (ImageView) findViewById(IdController.getIntid("btn_draft_edit"));
			time = (TextView) findViewById(IdController.getIntid("draft_time_txt"));
			delButton = (ImageView) findViewById(IdController.getIntid("img_del"));
			layout = findViewById(IdController.getIntid("layout"));
			imgShare = (ImageView) findViewById(IdController.getIntid("img_share"));
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (draftAdapterListener != null) {
						draftAdapterListener.playVideo(videoItemInfos.get((int)v.getTag(IdController.getIntid("tag_first_id"))));
					}
				}
			});
			imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (draftAdapterListener != null) {
						int position = (int) v.getTag(IdController.getIntid("tag_first_id"));
						draftAdapterListener.shareVideo(videoItemInfos.get(position));
					}
				}
			});
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In normal mode, tapping row 2 with lastPos at -1 expands it; tapping row 5
					// next moves the highlight and redraws rows 5 and 2; tapping row 5 again
					// resets both fields to -1 and collapses it.
					selectPos = (int) v.getTag(IdController.getIntid("tag_first_id"));
					if (SysConfig.isWorkIsSelest) {
						if (isExistence(videoItemInfos.get(selectPos))) {
							selectProjectWork.remove(videoItemInfos.get(selectPos));
						} else {
							selectProjectWork.add(videoItemInfos.get(selectPos));
						}
						int tempPos = lastPos;
						lastPos = selectPos;
						notifyItemChanged(selectPos);
						notifyItemChanged(tempPos);
					}else{
						if (selectPos == lastPos){
							int temp=selectPos,temp2=lastPos;
							selectPos = -1;
							lastPos = -1;
							notifyItemChanged(temp);
							notifyItemChanged(temp2);
						}else {
							int tempPos = lastPos;
							lastPos = selectPos;
							notifyItemChanged(selectPos);
							notifyItemChanged(tempPos);
						}
					}
					// Sends null when the tap collapsed the highlighted row.
					draftAdapterListener.onClickItem(selectPos==-1?null:videoItemInfos.get(selectPos));
				}
			});
			layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Toggles the pressed item's selection; the first long press turns on
					// multi-select and rebinds every row, while later ones redraw only the pressed
					// row and the row tapped before.
					selectPos = (int) v.getTag(IdController.getIntid("tag_first_id"));
					if (isExistence(videoItemInfos.get(selectPos))) {
						selectProjectWork.remove(videoItemInfos.get(selectPos));
					} else {
						selectProjectWork.add(videoItemInfos.get(selectPos));
					}
					if(!SysConfig.isWorkIsSelest){
						SysConfig.isWorkIsSelest = true;
						notifyDataSetChanged();
					}else{
						notifyItemChanged(selectPos);
						notifyItemChanged(lastPos);
					}
					lastPos = selectPos;
					draftAdapterListener.onLongClickItem(videoItemInfos.get(selectPos));
					return true;
				}
			});
			// In multi-select mode this button works as the row's checkbox; otherwise it clears
			// the highlight and passes the item and its position to delVideo, leaving the list
			// unchanged, because removal happens in delProjectWorks.
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag(IdController.getIntid("tag_first_id"));
					selectPos = pos;
					if (SysConfig.isWorkIsSelest) {
						if (isExistence(videoItemInfos.get(selectPos))) {
							selectProjectWork.remove(videoItemInfos.get(selectPos));
						} else {
							selectProjectWork.add(videoItemInfos.get(selectPos));
						}
						int tempPos = lastPos;
						lastPos = selectPos;
						notifyItemChanged(selectPos);
						notifyItemChanged(tempPos);
						draftAdapterListener.onClickItem(selectPos==-1?null:videoItemInfos.get(selectPos));
					}else{
						selectPos = -1;
						lastPos = -1;
						draftAdapterListener.delVideo(videoItemInfos.get(pos),pos);
					}
				}
			});
			// onBindViewHolder sets this visibility again on every bind.
			imgShare.setVisibility(View.VISIBLE);
		}

		/**
		 * Searches only within this row's view.
		 */
		private View findViewById(int viewId) {
			return itemView.findViewById(viewId);
		}
	}
}
