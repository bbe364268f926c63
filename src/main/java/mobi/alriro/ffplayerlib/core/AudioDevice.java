/*
 * Plays raw 16-bit PCM through an Android AudioTrack in streaming mode with a mono channel layout.
 * The constructor sizes, builds and starts the track. write passes byte arrays to the track only
 * if starting succeeded. release stops and frees the track and nulls the reference, so later
 * writes do nothing.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;

public class AudioDevice {
    private int streamType = 3;
    /**
     * Used when the constructor receives a sample rate of 0.
     */
    private int sampleRate = 44100;

    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int minBufferSize = 0;
    private int mode = AudioTrack.MODE_STREAM;
    private short[] shortBuffer = new short[1024];
    private float[] floatBuffer = new float[1024];
    private boolean initialized;
    private AudioTrack track;

    public AudioDevice(int sampleRate, int channelCount) {
        if (sampleRate != 0) {
            this.sampleRate = sampleRate;
        }
        int sdkVersion = Build.VERSION.SDK_INT;

        this.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
        // getMinBufferSize returns a negative error code when the device rejects the parameters,
        // so a non-positive result falls back to 1024 bytes instead of passing an invalid size to
        // the AudioTrack constructor.
        if (this.minBufferSize <= 0) {
            this.minBufferSize = 1024;
        }
        this.track = new AudioTrack(this.streamType, this.sampleRate, this.channelConfig, this.audioFormat, this.minBufferSize, this.mode);
        try {
            // If play throws, initialized stays false and every later write returns without
            // touching the track.
            this.track.play();
            this.initialized = true;
        } catch (Exception exception) {
            exception.printStackTrace();
            this.initialized = false;
        }
    }

    public void release() {
        if (this.track != null) {
            try {
                this.track.stop();
                this.track.release();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            this.track = null;
        }
    }

    public void write(byte[] array) {
        if (!this.initialized)
            return;
        try {
            if (this.track != null) {
                track.write(array, 0, array.length);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "AudioDevice{streamType=" + this.streamType + ", sampleRateInHz=" + this.sampleRate + ", channelConfig=" + this.channelConfig + ", audioFormat=" + this.audioFormat + ", minBufSize=" + this.minBufferSize + ", mode=" + this.mode + '}';
    }
}
