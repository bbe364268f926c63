/*
 * Represents one audio span of an AudioSource2 by start and end time, and derives its length both
 * in time and in frames of that source. The memento methods save the source path and the range,
 * and restore only the range, keeping whatever source is already set.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class AudioPart extends MediaPart
{
	private long startTime;
	private long endTime;
	private int samplesLength;
	private AudioSource2 audioSource;

	/**
	 * 建立一個聲音片段
	 * @param audio 片段的音源
	 */
	public AudioPart(AudioSource2 audio){
		// Start, end and both lengths stay zero here, so contains is false for every time until a
		// memento is restored.
		this.audioSource=audio;
	}

	/**
	 * 建立一個聲音片段
	 * @param audio 片段的音源
	 */
	public AudioPart(AudioSource2 audio,long startTime,long endTime){
		this.audioSource=audio;
		this.startTime=startTime;
		this.endTime=endTime;
		this.lengthInTime=endTime-startTime;
		// The division is done in double and truncated by the int cast; for example 2500 over a 23
		// ms frame gives 108.69, stored as 108.
		this.samplesLength=(int) (lengthInTime/this.audioSource.getFrameDurationMs());
	}
	
	@Override
	public AudioPart clone(){
		// Goes through the three-argument constructor, so samplesLength is recomputed from the
		// source and a non-null source is required.
		AudioPart audioPart = new AudioPart(audioSource, startTime, endTime);
		return audioPart;
	}
	
	
	@Override
	public boolean contains(long time)
	{

		// Half-open range, so for 1000 to 2000 the time 2000 is outside; FilterPart includes its
		// end instead.
		return (startTime <= time) && (time < endTime);
	}

	@Override
	public AudioPartMemento createMemento() {
		AudioPartMemento memento = new AudioPartMemento();
		// Without a source the memento is returned with none of its fields set.
		if(audioSource!=null){
			memento.setAuidoPath(audioSource.getPath());
			memento.setStartTime(startTime);
			memento.setEndTime(endTime);
			memento.setSamplesLength(samplesLength);
		}
		return memento;
	}

	public AudioSource2 getAudioSource(){
		return audioSource;
	}
	
	/**
	 * 獲得聲音結束時間
	 * @return 聲音終點
	 */
	public long getEndTime(){
		return endTime;
	}

	/**
	 * 獲得音頻長度
	 * @return 長度
	 */
	public int getLengthInSamples(){
		return samplesLength;
	}

	@Override
	public long getOriginatorMark() {
		return 0;
	}

	/**
	 * 得到聲音開始的時間
	 * @return 開始時間
	 */
	public long getStartTime(){
		return startTime;
	}


	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if(memento instanceof  AudioPartMemento){
			AudioPartMemento m=(AudioPartMemento) memento;
			this.startTime=m.getStartTime();
			this.endTime=m.getEndTime();
			this.samplesLength=m.getSamplesLength();
			// Only the time length is derived again; samplesLength is taken from the memento as
			// stored.
			this.lengthInTime=endTime-startTime;
		}
	}

	/**
	 * 設置片段的音源
	 * @param audioSource 新的音源
	 */
	public void setAudioSource(AudioSource2 audioSource){
		this.audioSource = audioSource;
	}

	@Override
	public MediaPart split(long timeInTime) {
		return null;
	}

	
	
}
