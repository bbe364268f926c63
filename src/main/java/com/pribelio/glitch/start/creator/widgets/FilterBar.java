/*
 * A bottom bar view for picking a GPU filter from a horizontal list and, for videos made of
 * several parts, toggling whether the choice applies to all parts. initLayout inflates the layout,
 * fills the list through FilterAdapter and preselects the entry whose filter type equals the one
 * passed in. Callers then attach back, item-click and select-all listeners through the setters.
 * Later selection changes come in through setSelectPos and setSelectAllVideo.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.FilterItemMananger;
import com.pribelio.glitch.start.creator.widgets.adapters.FilterAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

public class FilterBar extends FrameLayout {

	private FrameLayout btnBack;
	private RecyclerView filterList;
	private FilterAdapter adapter;
	private LinearLayout selectVideo;
	/**
	 * Current state of the select-all toggle; flipped on each tap and mirrored by the check image.
	 */
	private boolean isSelectAllVideo = false;
	private SelectAllListener listener;
	/**
	 * When true the select-all row is hidden and setSelectAllVideo returns without changing
	 * anything.
	 */
	private boolean isOnePart;
	private boolean isVignetting;
	private GPUFilterType thisFilterType;

	public interface SelectAllListener{
		/**
		 * Receives the new toggle state and the adapter's selected position at the moment of the
		 * tap.
		 */
		void onSelectAllListener(boolean isSelectAll, int thisFilterId);
	}

	/**
	 * Used for layout inflation: the flags are still false and the filter type null when
	 * initLayout runs, so the select-all row is shown unchecked.
	 */
	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public FilterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	public FilterBar(Context context, boolean isVignetting,  boolean isSelectAllVideo,boolean isOnePart,GPUFilterType thisFilterType) {
		super(context);
		// The fields are assigned before initLayout because it reads all four of them.
		this.isOnePart = isOnePart;
		this.isVignetting = isVignetting;
		this.isSelectAllVideo = isSelectAllVideo;
		this.thisFilterType = thisFilterType;
		initLayout();
	}

	private void initLayout(){
		// Setting even a null click listener makes the view clickable, so taps on the bar are
		// consumed instead of reaching views underneath.
		setOnClickListener(null);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(IdController.getIntlayout("layout_effect_filter_bar"), this, true);
		findViewById(IdController.getIntid("layout")).setOnClickListener(null);
		btnBack = (FrameLayout) findViewById(IdController.getIntid("btn_back"));
		filterList = (RecyclerView) findViewById(IdController.getIntid("filter_list"));
		selectVideo = (LinearLayout) findViewById(IdController.getIntid("select_all_video"));

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		filterList.setLayoutManager(linearLayoutManager);
		adapter = new FilterAdapter(getContext(), isVignetting);

		// Preselect the item matching the current filter type
		for(int i=0;i<FilterItemMananger.getInstance(getContext()).getCount();i++){
			// Types are compared by reference; if several entries match, the last one stays
			// selected.
			FilterRes fr = (FilterRes) FilterItemMananger.getInstance(getContext()).getRes(i);
			if (thisFilterType==fr.getGpuFilterType())
				adapter.setSelectedPos(i);
		}
		filterList.setAdapter(adapter);
		adapter.setShowSeekBarListener(new FilterAdapter.OnShowSeekBarListener() {
			@Override
			public void onShow(boolean isShow, int padding) {

			}
		});

		// With a single part there is nothing to apply to all parts, so the toggle is hidden and
		// gets no click handler.
		if (isOnePart){
			selectVideo.setVisibility(GONE);
		}else {
			selectVideo.setVisibility(VISIBLE);
			selectVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon is refreshed before the listener call so it already shows the new
					// state; the position comes from the adapter's static selected index.
					isSelectAllVideo = !isSelectAllVideo;
					ImageView img = (ImageView) findViewById(IdController.getIntid("img_effect_filter_select"));
					img.setImageResource(isSelectAllVideo?IdController.getIntmipmap("img_choose") : IdController.getIntmipmap("img_notchoose"));
					listener.onSelectAllListener(isSelectAllVideo, FilterAdapter.getSelectedPos());
				}
			});
			// Shows the initial icon for the state passed into the constructor.
			ImageView img = (ImageView) findViewById(IdController.getIntid("img_effect_filter_select"));
			img.setImageResource(isSelectAllVideo?IdController.getIntmipmap("img_choose") : IdController.getIntmipmap("img_notchoose"));
		}
	}

	public boolean isSelectAllVideo() {
		return isSelectAllVideo;
	}

	public void setBackOnClickListener(View.OnClickListener listener){
		btnBack.setOnClickListener(listener);
	}

	public void setFilterOnItemClickListener(FilterAdapter.OnItemClickListener listener){
		if (null != adapter) {
			adapter.setOnItemClickListener(listener);
		}
	}

	public void setListener(SelectAllListener listener) {
		this.listener = listener;
	}

	/**
	 * Updates only the flag and icon; unlike a tap it does not notify the listener.
	 */
	public void setSelectAllVideo(boolean isSelectAllVideo){
        if (isOnePart)
            return;
		this.isSelectAllVideo = isSelectAllVideo;
		ImageView img = (ImageView) findViewById(IdController.getIntid("img_effect_filter_select"));
		img.setImageResource(this.isSelectAllVideo?IdController.getIntmipmap("img_choose") : IdController.getIntmipmap("img_notchoose"));
	}

	/**
	 * Highlights the entry and scrolls the list so it comes into view.
	 */
	public void setSelectPos(int position){
		if (null != adapter) {
			adapter.setSelectedPos(position);
			filterList.smoothScrollToPosition(position);
		}
	}


}
