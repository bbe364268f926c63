/*
 * A panel for adding, selecting, deleting, undoing and redoing effect parts on a video project's
 * effect tracks, built around an EffectMultipleTracksViews and a horizontal list of effects. Undo
 * removes the newest track part from both the VideoProject and the tracks, and pushes it onto the
 * static undoList; delete pushes the selected part there too. Redo takes the last entry back off
 * that list and re-adds it. Long-pressing an effect item adds nowAddPart to the tracks and
 * stretches its end time as progress moves; itemUp ends that. An EffectViewListener is told about
 * playback, seeking, GPU refreshes and leaving the panel.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.EffectItemMananger;
import com.pribelio.glitch.start.creator.tracks.EffectMultipleTracksViews;
import com.pribelio.glitch.start.creator.widgets.adapters.LockLinearLayoutManager;
import com.pribelio.glitch.start.creator.widgets.adapters.LongTouchListAdapter;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.resource.WBRes;

public class EffectView extends FrameLayout {

	private EffectMultipleTracksViews multipleTracksView;
	private RecyclerView effectList;
	private LockLinearLayoutManager lockLinearLayoutManager;
	private LongTouchListAdapter adapter;
	/**
	 * Playback position: clamped by initData and overwritten by each setProgress call.
	 */
	private long startTime;
	private WBRes useRes;
	private View delLayout;
	private View okLayout;
	/**
	 * Part set by the caller before a long press; itemLongClick puts it on the tracks.
	 */
	private Part nowAddPart;
	private EffectViewListener listener;
	/**
	 * True while an effect item is being long-pressed; setProgress then extends the selected
	 * part's end time.
	 */
	private boolean doLongClick = false;

	private ImageView undoButton;
	private ImageView reUndoButton;
	/**
	 * Static, so it is shared by every EffectView and outlives any one of them. Undo and delete
	 * push onto its end, and redo reads and removes that last entry.
	 */
	public static List<Part> undoList = new ArrayList<>();
	private VideoProject videoProject;

	public EffectView(Context context) {
		super(context);
		iniView();
	}

	private void iniView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(IdController.getIntlayout("view_effect"), this, true);

		delLayout = findViewById(IdController.getIntid("btn_effect_del"));
		// Pushes the selected part onto undoList before deleting it, so redo can bring it back;
		// with nothing selected the tap does nothing.
		delLayout.setOnClickListener(v -> {
			if(multipleTracksView.getSelectPart()==null)return;
			undoList.add(multipleTracksView.getSelectPart());
			multipleTracksView.delSelectPart();
			if(listener!=null)listener.refreshGPU();
			updateUR();
			delLayout.setVisibility(GONE);
		});
		// Setting even a null listener makes the view clickable, so taps on the panel's background
		// are consumed instead of reaching views beneath it.
		findViewById(IdController.getIntid("layout")).setOnClickListener(null);
		okLayout = findViewById(IdController.getIntid("btn_effect_ok"));
		// The first tap only clears a selection; a tap with nothing selected leaves the panel
		// through the listener's back().
		okLayout.setOnClickListener(v -> {
			if(multipleTracksView.isSelectPart()){
				multipleTracksView.unSelectPart();
			}else{
				if(listener!=null)listener.back();
			}
		});

		undoButton=findViewById(IdController.getIntid("img_undo"));
		undoButton.setOnClickListener(v -> {
			// The newest part on the tracks is taken out of the project by its type. The
			// AbsTouchAnimPart test comes before FramePart, and that branch removes the part both
			// as a frame part and as a touch-anim part.
			if (multipleTracksView.getEffectTracksSize() > 0) {
				Part part = multipleTracksView.getNewEffectTracks();
				if (part != null) {
					multipleTracksView.unSelectPart();
					multipleTracksView.getNewEffectTracks();
					undoList.add(part);
					if (part instanceof FilterPart) {
						videoProject.removeFilterPart((FilterPart) part);
					} else if (part instanceof AbsTouchAnimPart) {
						videoProject.removeFramePart(part);
						videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
					} else if (part instanceof FramePart) {
						videoProject.removeFramePart(part);
					}
					multipleTracksView.delEffectPart(part);
					updateUR();
					updateDel();
				}
			}
		});

		reUndoButton = findViewById(IdController.getIntid("img_reundo"));
		// Restores the most recently pushed part. A FramePart is not re-added itself: the listener
		// builds a new one, and that new part goes into the project and tracks. With no listener,
		// a FramePart is still taken off the stack. A touch-anim part comes back as a new one too.
		reUndoButton.setOnClickListener(v -> {
			if (undoList.size() > 0) {
				multipleTracksView.unSelectPart();
				Part part = undoList.get(undoList.size() - 1);
				if (part instanceof FilterPart) {
					videoProject.addFilterPart((FilterPart) part);
					multipleTracksView.addEffectPart(part);
				} else if (part instanceof AbsTouchAnimPart) {
					// the undone part was released: the one brought back is made again from its memento
					TouchAnimPartMemento memento = ((AbsTouchAnimPart) part).createMemento();
					AbsTouchAnimPart touchAnimPart = AbsTouchAnimPart.CreateTouchAnimPartFromType(getContext(), memento.getTouchStickerAnimType());
					touchAnimPart.restoreFromMemento(memento);
					videoProject.addTouchAnimPart(touchAnimPart);
					multipleTracksView.addEffectPart(touchAnimPart);
				} else if (part instanceof FramePart) {
					if (listener != null) {
						FramePart framePart = listener.createFramePart((FramePart) part);
						videoProject.addFramePart(framePart);
						multipleTracksView.addEffectPart(framePart);
					}
				}
				undoList.remove(part);
				updateUR();
				updateDel();
			}
		});

		// The click handlers above read this field only when tapped, so looking it up after wiring
		// them still works.
		multipleTracksView = (EffectMultipleTracksViews) findViewById(IdController.getIntid("effect_multiple_tracks_view"));
		effectList = (RecyclerView) findViewById(IdController.getIntid("effect_list"));
		lockLinearLayoutManager = new LockLinearLayoutManager(getContext());
		lockLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		effectList.setLayoutManager(lockLinearLayoutManager);
		adapter = new LongTouchListAdapter(getContext(),EffectItemMananger.getInstance(getContext()));
		effectList.setAdapter(adapter);
		multipleTracksView.setTracksListener(new EffectMultipleTracksViews.MultipleTracksListener() {
			@Override
			public void onPausePlay() {
				if(listener!=null){
					listener.onPausePlay();
				}
			}
			
			@Override
			public void changePartTime(long mppTime) {
				multipleTracksView.setProgress(mppTime);
				if(listener!=null){
					listener.changePartTime(mppTime);
				}
			}
			
			@Override
			public void onAddVideoClick() {
				
			}
			
			@Override
			public void onClickVideoPart(VideoPart mPart) {
				
			}
			
			@Override
			public void onClickTransition(VideoPart mPart) {
				
			}
			
			@Override
			public void onClickPart(Part mPart) {
				delLayout.setVisibility(VISIBLE);
			}

			@Override
			public void moveToTime(long time) {
				
			}

			@Override
			public void showEditPartPrompt(int is_first) {
				
			}

			@Override
			public void showZoomPrompt() {
			
			}

			@Override
			public void moveFrameNumber(int frameNumber) {
				if(listener!=null){
					listener.moveFrameNumber(frameNumber);
				}
			}

			@Override
			public void onCancelSelect() {
				delLayout.setVisibility(GONE);
				multipleTracksView.unSelectPart();
				
			}

			@Override
			public void changeCutEnable(boolean b) {
				
			}
		});
		multipleTracksView.updateMultipleTracks();
	}

	public void setReUndoButtonEnabled() {
		reUndoButton.setEnabled(true);
		reUndoButton.setImageResource(IdController.getIntdrawable("btn_reundo_operation_selector"));
	}

	public void setUndoButtonEnabled() {
		undoButton.setEnabled(true);
		undoButton.setImageResource(IdController.getIntdrawable("btn_undo_operation_selector"));
	}

	public void setReUndoButtonClose() {
		reUndoButton.setEnabled(false);
		reUndoButton.setImageResource(IdController.getIntmipmap("img_top_redo_no"));
	}

	public void setUndoButtonClose() {
		undoButton.setEnabled(false);
		undoButton.setImageResource(IdController.getIntmipmap("img_top_undo_no"));
	}

	/**
	 * Redo is enabled only while undoList holds a part, and undo only while the tracks hold at
	 * least one effect part.
	 */
	public void updateUR(){
		if(undoList.size()>0){
			setReUndoButtonEnabled();
		}else{
			setReUndoButtonClose();
		}
		if(multipleTracksView.getEffectTracksSize()>=1){
			setUndoButtonEnabled();
		}else{
			setUndoButtonClose();
		}
	}

	/**
	 * Drops a part that was being added, if any, then redraws the tracks and resyncs the delete
	 * and undo/redo buttons.
	 */
	public void cancelEffect(Part oldPart){
		if(oldPart!=null){
			multipleTracksView.delEffectPart(oldPart);
		}
		multipleTracksView.unSelectPart();
		multipleTracksView.updateMultipleTracks();
		updateDel();
		updateUR();
		invalidate();
	}

	public void updateDel(){
		if(multipleTracksView.isSelectPart()){
			delLayout.setVisibility(VISIBLE);
		}else{
			delLayout.setVisibility(GONE);
		}
	}

	public void setListener(EffectViewListener listener) {
		this.listener = listener;
	}
	
	public void setUseRes(WBRes useRes) {
		this.useRes = useRes;
	}
	
	public Part getNowAddPart() {
		return nowAddPart;
	}
	
	public void setNowAddPart(Part nowAddPart) {
		this.nowAddPart = nowAddPart;
	}
	
	/**
	 * Acts only while doLongClick is set and the tracks still exist. OK, undo and redo are
	 * disabled during the press, so the part being drawn cannot be undone or confirmed
	 * mid-gesture; itemUp turns OK back on and resyncs undo and redo.
	 */
	public void itemLongClick() {
		if (isDoLongClick()) {
			if (multipleTracksView != null) {
				multipleTracksView.addEffectPart(nowAddPart);
				multipleTracksView.getSelectTrack().setSelect(false);
				delLayout.setVisibility(GONE);
				okLayout.setEnabled(false);
				setReUndoButtonClose();
				setUndoButtonClose();
			}
		}
	}
	
	public void itemUp() {
		if (multipleTracksView == null) {
			return;
		}
		multipleTracksView.unSelectPart();
		okLayout.setEnabled(true);
		updateUR();
		updateDel();
	}

	public boolean isDoLongClick() {
		return doLongClick;
	}

	/**
	 * Locks the effect list's scrolling for as long as a long press lasts.
	 */
	public void setDoLongClick(boolean doLongClick) {
		this.doLongClick = doLongClick;
		setScrollEnabled(!doLongClick);
	}

	public void setFilterOnItemTouchListener(OnItemTouchListener onItemTouchListener){
		if (adapter != null) {
			adapter.setOnItemTouchListener(onItemTouchListener);
		}
	}

	/**
	 * The project is stored even when it is null or has no video parts, but then nothing else is
	 * set up. A start within 500 of the end is reset to 0: with a duration of 10000, a start of
	 * 9600 exceeds 9500 and becomes 0, while 9400 is kept.
	 */
	public void initData(VideoProject mProject, long startTime) {
		videoProject = mProject;
		if (videoProject == null||videoProject.getVideoPartCount()<=0) {
			return ;
		}
		if (startTime > videoProject.getDuration() - 500) {
			this.startTime = 0;
		}else {
			this.startTime = startTime;
		}
		multipleTracksView.iniTracks(mProject);//初始化所有轨道
		updateUR();
		updateDel();
	}

	public long getStartTime() {
		return startTime;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * While a long press is active, each progress update also becomes the selected effect part's
	 * end time, so the part grows as playback advances.
	 */
	public void setProgress(long start) {
			this.startTime = start;
			multipleTracksView.setProgress(start);
			if (isDoLongClick()) {
				multipleTracksView.changeSelectEffectPartEndTime(start);
			}
	}
	
	public void setScrollEnabled(boolean scrollEnabled) {
		lockLinearLayoutManager.setScrollEnabled(scrollEnabled);
	}
	
	public void update() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public interface EffectViewListener {
		public void changePartTime(long mppTime);

		public void back();

		public void moveFrameNumber(int frameNumber);

		public void onPausePlay();

		public void refreshGPU();

		public FramePart createFramePart(FramePart framePart);
	}
	
	/**
	 * After this, itemLongClick and itemUp do nothing, as they check for the tracks view being
	 * gone.
	 */
	public void release() {
		multipleTracksView =null;
	}
}
