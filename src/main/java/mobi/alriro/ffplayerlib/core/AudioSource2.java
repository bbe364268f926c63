/*
 * Plays audio from one file through an AudioGrabber while keeping its own playback position. open
 * creates and starts the grabber and works out how long one chunk lasts. readAudio and readChunk
 * return data and move the position forward, while seekTo and seekIfNeeded move both the position
 * and the grabber. Without a grabber, before open or after release, the getters fall back to 0,
 * -1, null or a volume of 1.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioSource2 extends MediaSourceBase implements AudioSource{
    @Override
    public int getAudioSampleRate(){
        if(audioGrabber!=null)
            return audioGrabber.getSampleRate();
        return 0;
    }

    @Override
    public byte[] readAudio(int position){
        if(audioGrabber!=null){
            byte[] temp = audioGrabber.readSampleFromFifo(position);
            int readSize = getReadFifoSampleSize();
            // duration (ms) of the samples just read
            double step = (double)readSize * (1.0E6 / (double)getAudioSampleRate()) / 1000.0;
            // Example: a read size of 1024 at 44,100 Hz gives 1024 × 22.68 / 1000, about 23.2 ms.
            advancePosition(step);
            return temp;
        }
        return null;
    }

    @Override
    public int getReadSampleFifoFlag(){
        if(audioGrabber != null)
            return audioGrabber.getReadSampleFifoFlag();
        return -1;
    }

    @Override
    public int getReadFifoSampleSize(){
        if(audioGrabber != null)
            return audioGrabber.getReadFifoSampleSize();
        return -1;
    }

    public void advancePosition(double time){
        position += time;
    }

    /**
     * Returns true only when it seeks: pos must lie below the grabber's length and differ from
     * position by more than 500, so with position 1000 a pos of 1400 is ignored and 1600 seeks.
     */
    public boolean seekIfNeeded(long pos){
        synchronized (this){
            if(audioGrabber!=null&&pos<audioGrabber.getLengthInTime()){
                double diff = (double) pos-position;
                if(Math.abs(diff)>500){
                    position = pos;
                    audioGrabber.setTimestamp(pos);
                    return true;
                }
            }
            return false;
        }
    }

    public void setVolume(float volume) {
        if(audioGrabber != null)
            audioGrabber.setVolume(volume);
    }

    public AudioGrabber getAudioGrabber(){
        return audioGrabber;
    }
    public double getFrameDurationMs() {
        return frameDurationMs;
    }

    public int getAudioFrameCount(){
        if(audioGrabber != null)
            return audioGrabber.getLengthInSamples();
        return 0;
    }

    public float getVolume(){
        if(audioGrabber!=null){
            return audioGrabber.getVolume();
        }
        return 1;
    }

    public long getDurationMs(){
        if(audioGrabber!=null)
            return audioGrabber.getLengthInTime();
        return 0;
    }

	public String getPath() {
		return path;
	}

    protected double frameDurationMs;
    protected AudioGrabber audioGrabber;

    protected String path;

    public byte[] readChunk() {
        if(audioGrabber != null){
            // Each chunk read advances the position by frameDurationMs.
            position += frameDurationMs;
            return audioGrabber.readSample();
        }
        return null;
    }

    public void open(String path){
        this.path=path;
        audioGrabber = new AudioGrabber(path);
        audioGrabber.start();
        // The guard avoids dividing by zero. The length is in microseconds and the division keeps
        // the fraction: 5,500,000 us over 237 chunks gives about 23.2 ms a chunk.
        if(audioGrabber.getLengthInSamples()!=0)
            frameDurationMs=audioGrabber.getLengthInTime()/1000.0/audioGrabber.getLengthInSamples();
    }
	
	/**
	 * Position returns to 0 and the grabber is dropped, so later reads return null until open is
	 * called again.
	 */
	public void release() {
        synchronized (this) {
            if(audioGrabber != null)
                audioGrabber.release();
            audioGrabber = null;
            position = 0;
        }
	}

    /**
     * Unlike seekIfNeeded, any pos below the length seeks, however close it is to position.
     */
    public void seekTo(long pos) {
        synchronized (this) {
            if(audioGrabber != null && pos < audioGrabber.getLengthInTime()) {
                this.position = pos;
                audioGrabber.setTimestamp(pos);
            }
        }
    }

    /**
     * Playback position, moved by reads and seeks and cleared by release.
     */
    protected double position;

}
