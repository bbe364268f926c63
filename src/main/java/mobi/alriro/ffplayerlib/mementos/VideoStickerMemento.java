/*
 * Abstract serializable record of one sticker on the timeline: its start and end times, source
 * file path and location type, touch type, canvas size, and an ordered list of display-state
 * snapshots. Subclasses rebuild the live VideoSticker through createVideoSticker. contains matches
 * a live sticker back to its record by start time and source path.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.resource.WBRes;

public abstract class VideoStickerMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;
	private long endTime;
	
	/**
	 * Protected along with srcFilePath so that subclasses can read them directly when rebuilding a
	 * sticker.
	 */
	protected WBRes.LocationType imageType;
	private long startTime;
	/**
	 * Defaults to IMAGE until a different touch type is set.
	 */
	private VideoSticker.TouchType touchType = VideoSticker.TouchType.IMAGE;
	/**
	 * Display states are kept in the order they were added, and getLocationMementos returns this
	 * same list.
	 */
	private List<StickerShowStateMemento> locationMementos = new ArrayList<StickerShowStateMemento>();
	protected String srcFilePath;
	/**
	 * Canvas size at the time the snapshot was taken. Both values stay 0 unless they are set.
	 */
	private int canvasWidth, canvasHeight;
	
	
	public void addLocationMemento(StickerShowStateMemento memento)
	{
		locationMementos.add(memento);
	}


	/**
	 * Each subclass builds its own concrete sticker from the stored fields.
	 */
	public abstract VideoSticker createVideoSticker();

	/**
	 * True when the sticker is the one this memento was made from: the same source starting at
	 * the same time.
	 */
	public boolean contains(VideoSticker sticker) {
		return sticker != null && sticker.getStartTime() == startTime
				&& (srcFilePath == null ? sticker.getSrcFilePath() == null : srcFilePath.equals(sticker.getSrcFilePath()));
	}




	public int getCanvasHeight() {
		return canvasHeight;
	}




	public int getCanvasWidth() {
		return canvasWidth;
	}




	public long getEndTime() {
		return endTime;
	}




	public WBRes.LocationType getImageType() {
		return imageType;
	}




	public List<StickerShowStateMemento> getLocationMementos() {
		return locationMementos;
	}




	public String getSrcFilePath() {
		return srcFilePath;
	}




	public long getStartTime() {
		return startTime;
	}




	public VideoSticker.TouchType getTouchType() {
		return touchType;
	}




	public void setCanvasHeight(int canvasHeght) {
		this.canvasHeight = canvasHeght;
	}




	public void setCanvasWidth(int canvasWidth) {
		this.canvasWidth = canvasWidth;
	}




	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}




	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}




	public void setSrcFilePath(String srcFilePath) {
		this.srcFilePath = srcFilePath;
	}




	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}




	public void setTouchType(VideoSticker.TouchType touchType) {
		this.touchType = touchType;
	}
	
}
