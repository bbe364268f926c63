package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Saved state of a music track: the music, where it sits in the video and its audio part.
 */
public class AddMusicPartMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;
	private MusicRes musicRes;
	private long startVideoTime;
	private long endVideoTime;
	private long lengthInTime;
	private AudioPartMemento audioPartMemento;
	private long originatorMark;

	public MusicRes getMusicRes() {
		return musicRes;
	}
	public void setMusicRes(MusicRes musicRes) {
		this.musicRes = musicRes;
	}
	public long getStartVideoTime() {
		return startVideoTime;
	}
	public void setStartVideoTime(long startVideoTime) {
		this.startVideoTime = startVideoTime;
	}
	public long getEndVideoTime() {
		return endVideoTime;
	}
	public void setEndVideoTime(long endVideoTime) {
		this.endVideoTime = endVideoTime;
	}
	public long getLengthInTime() {
		return lengthInTime;
	}
	public void setLengthInTime(long lengthInTime) {
		this.lengthInTime = lengthInTime;
	}
	public AudioPartMemento getAudioPartMemento() {
		return audioPartMemento;
	}
	public void setAudioPartMemento(AudioPartMemento audioPartMemento) {
		this.audioPartMemento = audioPartMemento;
	}
	public long getOriginatorMark() {
		return originatorMark;
	}
	public void setOriginatorMark(long originatorMark) {
		this.originatorMark = originatorMark;
	}

	/**
	 * True when this memento was made from the track, that is when both carry the same mark.
	 */
	public boolean contains(MusicTrackPart part) {
		return part != null && part.getOriginatorMark() == originatorMark;
	}
}
