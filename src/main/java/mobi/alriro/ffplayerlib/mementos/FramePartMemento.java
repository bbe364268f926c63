/*
 * Holds the serialisable state of one frame effect as plain fields, each with a getter and a
 * setter. Nothing is checked or derived, so whatever a setter receives, null type or path
 * included, is stored and handed back unchanged. The frame size is kept as floats, beside an int
 * phone width.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a frame effect: its kind, times, sizes and frame path.
 */
public class FramePartMemento extends ObjectMemento {

	/**
	 * Fixed at 1: changing it makes frame mementos serialised before the change fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until set. Java serialises an enum constant by its name, so renaming or removing a
	 * constant makes saved drafts that use it unreadable.
	 */
	private FramePartType framePartType;
	private long startTime;
	private long endTime;
	private float frameWidth;
	private float frameHeight;
	private int phoneWidth;
	private String path;

	public FramePartType getFramePartType() {
		return framePartType;
	}
	public void setFramePartType(FramePartType framePartType) {
		this.framePartType = framePartType;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public float getFrameWidth() {
		return frameWidth;
	}
	public void setFrameWidth(float frameWidth) {
		this.frameWidth = frameWidth;
	}
	public float getFrameHeight() {
		return frameHeight;
	}
	public void setFrameHeight(float frameHeight) {
		this.frameHeight = frameHeight;
	}
	public int getPhoneWidth() {
		return phoneWidth;
	}
	public void setPhoneWidth(int phoneWidth) {
		this.phoneWidth = phoneWidth;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
