/*
 * Java front end to a native video decoder. The static initializer loads the FFmpeg shared
 * libraries and then ffplayer, and the constructor asks the native side to open the file and keeps
 * the int handle it returns. Every public accessor is synchronized and checks the released flag.
 * After release, getters return zero and actions do nothing instead of reaching native code with a
 * freed handle. Decoding starts through start or startDecoding, and frames are then read either
 * into an RGB byte array or into YUV planes.
 */
package mobi.alriro.ffplayerlib.core;

public  class VideoGrabber {
static {

	// Base FFmpeg libraries load before the ones that link against them, and ffplayer loads last.
	// A missing library throws UnsatisfiedLinkError and class initialization fails.
	System.loadLibrary("avutil");
	System.loadLibrary("swscale");
	System.loadLibrary("swresample");
	System.loadLibrary("avcodec");
	System.loadLibrary("avformat");
	System.loadLibrary("avfilter");
	System.loadLibrary("gnustl_shared");
	System.loadLibrary("ffplayer");
}


	// Handle of the grabber instance created on the native side
	private int nativeHandle;

	/**
	 * Set by release; every accessor checks it so that no native call uses a freed handle.
	 */
	private boolean  released;

	public VideoGrabber(String filename) {
		this.nativeHandle = this.jniCreateDefault(filename);
	}

	public void reset() {
	}

	public int getNativeHandle(){
		return this.nativeHandle;
	}

	public synchronized double getFrameRate() {
		return released ? 0.0 : this.jniGetFrameRate(nativeHandle);
	}


	public synchronized int getImageHeight() {
		return released ? 0 : this.jniGetImageHeight(nativeHandle);
	}

	public synchronized int getImageWidth() {
		return released ? 0 : this.jniGetImageWidth(nativeHandle);
	}

	public synchronized int getLengthInFrames() {
		return released ? 0 : this.jniGetLengthInFrames(nativeHandle);
	}

	public synchronized long getLengthInTime() {
		return released ? 0 : this.jniGetLengthInTime(nativeHandle);
	}

	public synchronized int getLineSizeWidth() {
		return released ? 0 : this.jniGetLineSizeWidth(nativeHandle);
	}

	public synchronized int getVideoRotate() {
		return released ? 0 : this.jniGetVideoRotate(nativeHandle);
	}

	public synchronized void release() {
		// Only the first call frees the native instance.
		if(!this.released) {
			this.jniRelease(nativeHandle);
		}
		this.released = true;
	}

	public synchronized void skipFrame() {
		if(!released){
			this.jniSkipFrame(nativeHandle);
		}
	}

	public synchronized void start() {
		if(!released) {
			// Calling another synchronized method here is fine because the monitor is reentrant.
			this.startDecoding();
		}
	}

	public synchronized void startDecoding() {
		if(!released){
			this.jniStartUnsafe(nativeHandle);
		}
	}

	public synchronized void setFrameNumber(int frameNumber) {
		if(!released){
			this.jniSetFrameNumber(nativeHandle, frameNumber);
		}
	}

	public synchronized void readFrame(byte[] rgbBytes) {
		if(!released){
			this.jniReadFrameToArray(nativeHandle, rgbBytes);
		}
	}


	public synchronized void readFrameYUV(byte[][] yuvPlanes) {
		// A null plane array is skipped. Unlike readFrame, any Throwable from the native read is
		// printed rather than propagated.
		if (!released && yuvPlanes != null) {
			try {
				this.jniReadFrameYUV(nativeHandle, yuvPlanes);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}



	// native方法
	private native int jniCreateDefault(String filename);


	private native double jniGetFrameRate(int nativeHandle);


	private native int jniGetImageHeight(int nativeHandle);

	private native int jniGetImageWidth(int nativeHandle);

	private native int jniGetLengthInFrames(int nativeHandle);

	private native long jniGetLengthInTime(int nativeHandle);

	private native int jniGetLineSizeWidth(int nativeHandle);

	private native int jniGetVideoRotate(int nativeHandle);

	private native void jniRelease(int nativeHandle);

	private native void jniSkipFrame(int nativeHandle);

	private native void jniStartUnsafe(int nativeHandle);

	private native void jniSetFrameNumber(int nativeHandle, int frameNumber);

	private native void jniReadFrameToArray(int nativeHandle, byte[] rgbBytes);
	private native void jniReadFrameYUV(int nativeHandle, byte[][] yuvPlanes);


}
