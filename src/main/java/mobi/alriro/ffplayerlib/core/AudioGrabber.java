/*
 * Wraps a native audio reader that lives behind an int handle returned by jniCreateDefault. The
 * static block loads the FFmpeg, C++ runtime and ffplayer libraries when the class initializes,
 * before any native method can run. Every public method except the constructor is synchronized on
 * the instance and checks released first. After release() they return fixed fallbacks (0, -1, 0f
 * or null) instead of passing the freed handle to native code. mixWith passes another grabber's
 * handle to the native side so the two can be mixed.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioGrabber {

    static {
        // Loaded in this order, with ffplayer last after the FFmpeg and C++ runtime libraries; the
        // first use of the class in a process triggers it.
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
    System.loadLibrary("gnustl_shared");
        System.loadLibrary("ffplayer");

    }

    /**
     * Meaningful only until release; getHandle reports 0 afterwards.
     */
    private int nativeHandle;
    private boolean released;

    public AudioGrabber(String filename){
        nativeHandle = jniCreateDefault(filename);
    }

    public void mixWith(AudioGrabber ai) {
        synchronized (this){
            if(released){
                return;
            }
            if(ai == null){
                // Passing null sends -1 as the partner handle in place of a real one.
                jniSetMixAudio(nativeHandle, -1);
            }else{
                // The other grabber's raw handle is read directly, not through its synchronized
                // getHandle, so only this instance's lock is held.
                jniSetMixAudio(nativeHandle, ai.nativeHandle);
            }
        }
    }

    public synchronized int getHandle() {
        if(released){
            return 0;
        }
        return nativeHandle;
    }
    public synchronized byte[] readSampleFromFifo(int size) {
        if(released){
            return null;
        }
        return jniReadSampleFromFifo(nativeHandle, size);
    }
    public synchronized byte[] readSample() {
        if(released){
            return null;
        }
        return jniReadSample(nativeHandle);
    }
    public synchronized int getLengthInSamples() {
        if(released){
            return 0;
        }
        return jniGetLengthInSamples(nativeHandle);
    }
    public synchronized int getReadFifoSampleSize() {
        if(released){
            // After release this returns -1 rather than 0, so it cannot be confused with an empty
            // FIFO.
            return -1;
        }
        return jniGetReadFifoSampleSize(nativeHandle);
    }
    public synchronized int getReadSampleFifoFlag() {
        if(released){
            return -1;
        }
        return jniGetReadSampleFifoFlag(nativeHandle);
    }
    public synchronized void startUnsafe() {
        if(released){
            return;
        }
        jniStartUnsafe(nativeHandle);
    }
    public synchronized void start() {
        if(released){
            return;
        }
        // Java monitors are reentrant, so calling the synchronized startUnsafe while holding this
        // lock does not block; start adds only a second released check.
        startUnsafe();
    }
    public synchronized float getVolume() {
        if(released){
            return 0f;
        }
        return jniGetVolume(nativeHandle);
    }
    public synchronized void setVolume(float value) {
        if(released){
            return;
        }
        jniSetVolume(nativeHandle, value);
    }
    public synchronized void configureFilters() {
        if(released){
            return;
        }
        jniConfigureFilters(nativeHandle);
    }
    public synchronized long getLengthInTime(){
        if(released){
            return 0;
        }
        return jniGetLengthInTime(nativeHandle);
    }
    public synchronized int getAudioChannels(){
        if(released){
            return 0;
        }
        return jniGetAudioChannels(nativeHandle);
    }
    public synchronized int getSampleRate(){
        if(released){
            return 0;
        }
        return jniGetSampleRate(nativeHandle);
    }
    public synchronized void release() {
        // A second release skips jniRelease, so the native object is freed at most once.
        if(!released){
            jniRelease(nativeHandle);
        }
        released = true;
    }
    public synchronized void setTimestamp(long time){
        if(released){
            return;
        }
        jniSetTimestamp(nativeHandle, time);
    }

    //音频加速
    public synchronized void setAudioSpeed(float speed){
        if(released){
            return;
        }
        jniSetAudioSpeed(nativeHandle, speed);
    }
    //获取音频加速
    public synchronized float getAudioSpeed(){
        if(released){
            // 0f after release, which is not a usable speed factor.
            return 0f;
        }
        else
            return jniGetAudioSpeed(nativeHandle);
    }

    // not public
	private native void jniRelease(int handle);
	private native int jniCreateDefault(String filename);
	private native void jniSetMixAudio(int handle, int handle2);
    private native void jniStartUnsafe(int handle);
    private native byte[] jniReadSample(int handle);
    private native int jniGetLengthInSamples(int handle);
    private native int jniGetReadFifoSampleSize(int handle);
    private native int jniGetReadSampleFifoFlag(int handle);
    private native float jniGetVolume(int handle);
    private native void jniSetVolume(int handle, float value);
    private native byte[] jniReadSampleFromFifo(int handle, int size);
    private native void jniConfigureFilters(int handle);
    private native long jniGetLengthInTime(int handle);
    private native int jniGetAudioChannels(int handle);
    private native int jniGetSampleRate(int handle);
    private native void jniSetTimestamp(int handle, long time);
    private native void jniSetAudioSpeed(int handle, float speed);
    private native float jniGetAudioSpeed(int handle);
}
