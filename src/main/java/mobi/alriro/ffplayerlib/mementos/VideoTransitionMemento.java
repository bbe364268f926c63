/*
 * Serializable record of one transition between clips: its transition type, normal and selected
 * icon paths, and duration. It holds only plain getters and setters.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.VideoTransition;

public class VideoTransitionMemento extends ObjectMemento {
	
	private static final long serialVersionUID = 1L;
	//转场类型
	private VideoTransition.TransitionType videoTransType;
	//转场图标路径
	private String iconPath;
	//选中的转场图标路径
	private String selectIconPath;
	//转场时长
	private long duration;
	
	/**
	 * Exposes the private serialization version constant to other code.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public long getDuration() {
		return duration;
	}
	public String getIconPath() {
		return iconPath;
	}
	public String getSelectIconPath() {
		return selectIconPath;
	}
	public VideoTransition.TransitionType getVideoTransType() {
		return videoTransType;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public void setSelectIconPath(String selectIconPath) {
		this.selectIconPath = selectIconPath;
	}
	public void setVideoTransType(VideoTransition.TransitionType videoTransType) {
		this.videoTransType = videoTransType;
	}
	
}
