/*
 * Serializable state for an audio part: the audio file path, a start and end time, and a samples
 * length, each set and read through plain accessors.
 */
package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of an audio part: its file and the range used.
 */
public class AudioPartMemento extends ObjectMemento {

	/**
	 * A fixed value keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String auidoPath;
	private long startTime;
	private long endTime;
	private int samplesLength;

	public String getAuidoPath() {
		return auidoPath;
	}
	public void setAuidoPath(String auidoPath) {
		this.auidoPath = auidoPath;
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
	public int getSamplesLength() {
		return samplesLength;
	}
	public void setSamplesLength(int samplesLength) {
		this.samplesLength = samplesLength;
	}
}
