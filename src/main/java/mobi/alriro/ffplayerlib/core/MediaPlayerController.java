/*
 * Opens a video file into three grabbers, one for decoding frames, one for previews and one for
 * audio, and tracks playback with a frame index and an audio clock in milliseconds. setPath drops
 * any previous grabbers, opens new ones, reads size, rotation and frame rate, and marks the
 * controller prepared; frame count and length are read later, on first request. Frame reads and
 * skips move the index, audio reads move the clock, and the seek methods move grabbers and
 * counters while ignoring small jumps. setAudioSource mixes another source's audio into this one.
 */
package mobi.alriro.ffplayerlib.core;

public class MediaPlayerController extends MediaSourceBase implements AudioSource {
	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoRotate() {
		return videoRotate;
	}

	public float getValidWidthScale() {
		return validWidthScale;
	}

	public float getValidHeightScale() {
		return validHeightScale;
	}

	public float getRate() {
		return rate;
	}

	public double getFrameDurationMs(){
		return frameDurationMs;
	}

	/**
	 * Falls back to the main video grabber when no preview grabber is open.
	 */
	public VideoGrabber getPreviewGrabber() {
		if (previewGrabber != null) {
			return previewGrabber;
		}
		return videoGrabber;
	}

	public AudioGrabber getAudioGrabber() {
		return audioGrabber;
	}

	public AudioSource2 getCurrentSource() {
		return currentSource;
	}

	public VideoGrabber getVideoGrabber(){
		return videoGrabber;
	}

	public boolean isAudioEnabled() {
		return audioEnabled;
	}

	public float getFrameRate() {
	    return frameRate;
    }

    /**
     * -1 marks the count as not yet read; it stays -1 while unprepared and is cached from the
     * first prepared call until setPath resets it.
     */
    public int getFrameCount() {
	    if(frameCount<0){
            if (videoGrabber != null&&isPrepared()) {
                frameCount = videoGrabber.getLengthInFrames();
            }
        }
        return frameCount;
    }

    public int getAudioFrameCount() {
		if (audioGrabber != null&&isPrepared()) {
			return audioGrabber.getLengthInSamples();
		}
		return 0;
	}

    public int getLineSizeWidth() {
		if (videoGrabber != null) {
			return videoGrabber.getLineSizeWidth();
		}
		return videoWidth;
	}

    /**
     * Same lazy rule as getFrameCount, with -1 as the unread mark.
     */
    public long getVideoDuration() {
	    if(cachedDuration < 0) {
            if (videoGrabber != null&&isPrepared()) {
                cachedDuration = videoGrabber.getLengthInTime();
            }
        }
        return cachedDuration;
    }

    /**
     * Releases every open grabber and clears the frame index and clock; the path and cached
     * metadata are kept.
     */
    public synchronized void release(){
		if(videoGrabber!=null)
            videoGrabber.release();
        if(audioGrabber != null)
            audioGrabber.release();
        if(previewGrabber!=null)
            previewGrabber.release();
        videoGrabber = null;
        audioGrabber = null;
        previewGrabber = null;
        frameIndex = 0;
        clockMs = 0;
    }

    public void setPath(String path) {
        this.path = path;
        // Cleared first so that getters guarded by isPrepared fall back while the grabbers are
        // replaced.
        prepared = false;
        if (videoGrabber != null) {
            videoGrabber.reset();
            videoGrabber.release();
            videoGrabber = null;
        }
        if (audioEnabled && audioGrabber != null) {
            audioGrabber.release();
            audioGrabber = null;
        }
        if (previewGrabber != null) {
            previewGrabber.release();
            previewGrabber = null;
        }
        if (path == null) {
            return;
        }
        // Opens the grabbers and reads the stream's metadata; frame count and length stay lazy.
        videoGrabber = new VideoGrabber(path);
        if (videoGrabber.getNativeHandle() == 0) {
            // Not a video that can be opened: stays unprepared, with no grabbers.
            release();
            return;
        }
        videoGrabber.start();
        previewGrabber = new VideoGrabber(path);
        previewGrabber.start();
        audioGrabber = new AudioGrabber(path);
        audioGrabber.start();
        videoWidth = videoGrabber.getImageWidth();
        videoHeight = videoGrabber.getImageHeight();
        videoRotate = videoGrabber.getVideoRotate();
        frameRate = (float) videoGrabber.getFrameRate();
        // At 30 fps both step fields become 33.33 ms.
        frameDurationMs = frameStepMs = 1000.0 / frameRate;
        // Example: 1920×1080 at rotation 0 gives 1.78; at rotation 90 the sides swap and it gives
        // 0.5625.
        rate = videoRotate % 180 == 0 ? videoWidth / (float) videoHeight : videoHeight / (float) videoWidth;
        // Reset to -1 so the getters re-read these values from the new file.
        frameCount = -1;
        cachedDuration = -1;
        // Set last, once every grabber is started and the metadata is read.
        prepared = true;
    }

    public String getPath() {
        return path;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Seeks to any frame below the length, unlike seekVideo, which skips small jumps.
     */
    public synchronized boolean seekToFrame(int frameIndex){
        if(videoGrabber==null||!isPrepared()||frameIndex >= videoGrabber.getLengthInFrames())
            return false;
        this.frameIndex = frameIndex;
        videoGrabber.setFrameNumber(frameIndex);
        return true;
	}

	public synchronized boolean seekVideo(int frameIndex){
        if(videoGrabber==null||!isPrepared()||frameIndex >= videoGrabber.getLengthInFrames())
            return false;
        // A target within 5 frames of the current index is ignored unless it is frame 0: from 100,
        // a target of 104 returns false and 106 seeks.
        if(Math.abs(this.frameIndex - frameIndex)>5||frameIndex==0){
            this.frameIndex = frameIndex;
            videoGrabber.setFrameNumber(frameIndex);
            return true;
        }
        return false;
    }
    public synchronized boolean seekAudio(int frameIndex){
        if(seeking||!audioEnabled||audioGrabber==null||frameIndex >= videoGrabber.getLengthInFrames())
            return false;
        // Converts the frame index to milliseconds: frame 50 at 25 fps gives 2000.
        long timestamp = Math.round(frameIndex*(1000.0f/getFrameRate()));
        double diff=timestamp-clockMs;
        // Seeks only when the audio clock is more than 100 ms off, or at frame 0, so a clock of
        // 1950 with a target of 2000 is left alone.
        if(Math.abs(diff)>100||frameIndex==0) {
            clockMs=timestamp;
            audioGrabber.setTimestamp(timestamp);
            return true;
        }
        return false;
    }

    /**
     * The index always advances; a frame is skipped or read only while it is below the frame
     * count.
     */
    public synchronized void playNextFrame() {
        frameIndex++;
        if (frameIndex < getFrameCount() && videoGrabber != null&&isPrepared()) {
            videoGrabber.skipFrame();
        }
    }

    /**
     * Advances the index, then decodes a frame into the arrays of data only while the index is
     * still below the frame count.
     */
    public synchronized void pushVideoFrames(byte[][] data) {
        frameIndex++;
        if (frameIndex < getFrameCount() && videoGrabber != null&&isPrepared()) {
            videoGrabber.readFrameYUV(data);
        }
    }
    /**
     * Same as pushVideoFrames, but reads the frame into a single array.
     */
    public synchronized void pushVideoFrame(byte[] data) {
        frameIndex++;
        if (frameIndex < getFrameCount() && videoGrabber != null&&isPrepared()) {
            videoGrabber.readFrame(data);
        }
    }

    /**
     * Locks on the grabber rather than on this controller and checks it again inside the lock; the
     * index and clock are cleared even when nothing is prepared.
     */
    public void reset() {
        if(videoGrabber!=null&&isPrepared()) {
            synchronized (videoGrabber){
                if(videoGrabber!=null)
                    videoGrabber.reset();
            }
        }
        frameIndex=0;
        clockMs=0;
    }

    protected String path;
    protected int videoWidth;
    /**
     * The extra source whose audio is mixed in, set by setAudioSource.
     */
    protected AudioSource2 currentSource;
    protected int frameIndex;
    protected int videoRotate;
    protected int videoHeight;
    protected float frameRate;
    protected float rate;
    protected boolean useAudio;

    protected float validWidthScale = 1;
    protected float validHeightScale = 1;
    protected double frameDurationMs;
    /**
     * Audio clock in milliseconds: advanced by readAudio and advanceClock, set by seekAudio,
     * cleared by reset and release.
     */
    protected double clockMs;

    /**
     * Clock step for advanceClock; set equal to frameDurationMs in setPath.
     */
    protected double frameStepMs;
    protected AudioGrabber audioGrabber;
    protected VideoGrabber videoGrabber;
    protected VideoGrabber previewGrabber;
	protected boolean audioEnabled=true;
	protected long cachedDuration = -1;
	protected int frameCount = -1;
	protected boolean seeking;

	/**
	 * Returns 0 with no grabber, while getAudioVolume falls back to 1.
	 */
	public float getAudioSpeed(){
		if(audioGrabber!=null){
			return audioGrabber.getAudioSpeed();
		}
		return 0;
	}

	public void setAudioVolume(float volume){
		if(audioGrabber != null)
			audioGrabber.setVolume(volume);
	}

	public float getAudioVolume(){
		if(audioGrabber!=null){
			return audioGrabber.getVolume();
		}
		return 1;
	}
	protected boolean prepared;
    public boolean isPrepared() {
        return prepared;
    }

    public void setAudioSpeed(float speed){
		if(audioGrabber!=null){
			audioGrabber.setAudioSpeed(speed);
		}
	}

	public int getAudioChannels(){
		if(audioGrabber != null&&isPrepared())
			return audioGrabber.getAudioChannels();
		return 0;
	}

	@Override
	public int getAudioSampleRate(){
        if(audioGrabber != null&&isPrepared())
            return audioGrabber.getSampleRate();
		return 0;
	}

    @Override
    public int getReadSampleFifoFlag(){
        if(audioGrabber != null&&isPrepared())
            return audioGrabber.getReadSampleFifoFlag();
		return -1;
    }

    @Override
    public int getReadFifoSampleSize(){
        if(audioGrabber != null&&isPrepared())
            return audioGrabber.getReadFifoSampleSize();
        return -1;
    }

    @Override
    public byte[] readAudio(int position){
        if(audioGrabber != null&&isPrepared()) {
            byte[] temp = audioGrabber.readSampleFromFifo(position);
            // Example: a read size of 1024 at 48,000 Hz adds about 21.3 ms to the clock.
            int readSize = getReadFifoSampleSize();
            // advance the clock (ms) by the duration of the samples just read
            clockMs += (double) readSize * (1.0E6 / (double) getAudioSampleRate()) / 1000.0;
            return temp;
        }
        return null;
    }

    public void configureAudioFilters(){
        if(audioGrabber != null)
            audioGrabber.configureFilters();
    }

    public void advanceClock(){
        clockMs+=frameStepMs;
    }

    public void setSyncEnabled(boolean enable){
		useAudio=enable;
	}

	/**
	 * Does nothing without an audio grabber; a null source stops the mixing and clears
	 * currentSource.
	 */
	public void setAudioSource(AudioSource2 source){
        if(audioGrabber == null)
            return;
	    if(source==null){
            audioGrabber.mixWith(null);
            currentSource = null;
        }else{
            audioGrabber.mixWith(source.getAudioGrabber());
            currentSource = source;
        }
    }
}
