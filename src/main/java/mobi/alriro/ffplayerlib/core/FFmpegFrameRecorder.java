/*
 * Records video to a file through native code. The constructor sends the output path and frame
 * size to the native layer, the setters send encoding options, and start, recordImage, recordAudio
 * and stop drive the recording. Each Java method passes its arguments to one native method, and
 * nothing is checked in Java. The static block loads the native libraries when the class is first
 * initialized.
 */
package mobi.alriro.ffplayerlib.core;

public class FFmpegFrameRecorder {
    public FFmpegFrameRecorder(String videoPath, int width, int height) {
        jniSetVideoPath(videoPath);
        jniSetImageWidth(width);
        jniSetImageHeight(height);
    }

    public void setAudioGrabber(AudioGrabber audioGrabber) {
        // Only the grabber's int handle reaches native code, and this class keeps no reference to
        // the grabber. A null grabber throws NullPointerException before the native call runs.
        jniSetAudioGrabber(audioGrabber.getHandle());
    }

    public void recordAudio() {
        jniRecordAudioFromAudioGrabber();
    }

    public void recordImage(byte[] buffers, long timeStamp) {
        // The native call's boolean result is dropped, so the caller cannot tell whether the frame
        // was accepted.
        jniRecordImageTimestamp(buffers, timeStamp);
    }

    public int getReverseAudioData() {
        return jniRecordAudioReverseData();
    }

    public void start() {
        jniStartUnsafe();
    }

    public void stop() {
        jniStop();
    }

    private native void jniSetVideoPath(String path);

    private native void jniSetImageWidth(int width);

    private native void jniSetImageHeight(int height);

    private native void jniSetAudioGrabber(int hand);

    private native void jniSetFrameRate(double frameRate);

    private native void jniSetVideoQuality(double videoQuality);

    private native void jniSetVideoBitrate(int videoBitrate);

    private native void jniSetAudioQuality(double audioQuality);

    private native void jniSetSampleRate(int sampleRate);

    private native void jniRecordAudioFromAudioGrabber();

    private native boolean jniRecordImageTimestamp(byte[] buffers, long timeStamp);

    private native void jniStartUnsafe();

    private native void jniStop();

    private native int jniRecordAudioReverseData();

    static {
        // The libraries load in this order. ffplayer comes last, after the FFmpeg libraries and
        // the shared C++ runtime. A library that cannot be found throws UnsatisfiedLinkError while
        // the class initializes.
        System.loadLibrary("avutil");
        System.loadLibrary("swscale");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ffplayer");
    }


    public void setFrameRate(double fps) {
        jniSetFrameRate(fps);
    }

    public void setVideoQuality(double videoQuality) {
        jniSetVideoQuality(videoQuality);
    }

    public void setVideoBitrate(int videoBitrate) {
        jniSetVideoBitrate(videoBitrate);
    }

    public void setAudioQuality(double audioQuality) {
        jniSetAudioQuality(audioQuality);
    }

    public void setSampleRate(int sampleRate) {
        jniSetSampleRate(sampleRate);
    }
}
