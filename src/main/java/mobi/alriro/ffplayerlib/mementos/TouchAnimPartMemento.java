package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;
import java.util.List;

/**
 * Saved state of a touch or frame animation: its class name, times, the canvas size it was
 * made on and the touches that drew it, which are replayed on restore.
 */
public class TouchAnimPartMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;
	private String touchStickerAnimType;
	private long startTime;
	private long endTime;
	private long duration;
	private float canvasWidth;
	private float canvasHeight;
	private List<TouchData> touchDataList;

	public String getTouchStickerAnimType() {
		return touchStickerAnimType;
	}
	public void setTouchStickerAnimType(String touchStickerAnimType) {
		this.touchStickerAnimType = touchStickerAnimType;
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
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public float getCanvasWidth() {
		return canvasWidth;
	}
	public void setCanvasWidth(float canvasWidth) {
		this.canvasWidth = canvasWidth;
	}
	public float getCanvasHeight() {
		return canvasHeight;
	}
	public void setCanvasHeight(float canvasHeight) {
		this.canvasHeight = canvasHeight;
	}
	public List<TouchData> getTouchDataList() {
		return touchDataList;
	}
	public void setTouchDataList(List<TouchData> touchDataList) {
		this.touchDataList = touchDataList;
	}

	/**
	 * One recorded touch: view pixels and playback ms.
	 */
	public static class TouchData implements Serializable {

		private static final long serialVersionUID = 1L;
		public float x;
		public float y;
		public long time;

		public TouchData(float x, float y, long time) {
			this.x = x;
			this.y = y;
			this.time = time;
		}
	}
}
