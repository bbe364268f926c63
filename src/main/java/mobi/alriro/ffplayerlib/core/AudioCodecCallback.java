/*
 * Drives an asynchronous audio encoder for a MediaEncoder, reading and writing the owner's shared
 * fields. Each free input buffer is filled from the owner's frame queue, and finished output goes
 * to the owner's onAudioOutput. A format change registers the audio track with the muxer and then
 * asks the owner to start it.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class AudioCodecCallback extends MediaCodec.Callback{
    AudioCodecCallback(MediaEncoder encoder){
        this.owner=encoder;
    }
    final MediaEncoder owner;

    @Override
public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
        e.printStackTrace();
    }

@Override
public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
                // Once the end-of-stream sample has been queued, videoEnded stays true and later
                // input buffers are left unfilled.
                if (i < 0 || owner.videoEnded)
                    return;

                ByteBuffer inputBuffer = owner.audioCodec.getInputBuffer(i);
                ((Buffer) inputBuffer).clear();

                MediaEncoder.EncodedSample sample = null;
                try {
                    // take() blocks this callback until a sample arrives; on interruption sample
                    // stays null and nothing is queued for index i.
                    sample = owner.frameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            if(sample != null) {

                if (sample.data != null) {
                    inputBuffer.put(sample.data);
                }

                if(sample.endOfStream) {
                    owner.videoEnded = true;
                    // The flag is sent with size 0, so any data put above is not encoded.
                    owner.audioCodec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }else{
                    owner.audioCodec.queueInputBuffer(i, 0, sample.size, sample.presentationTimeUs, 0);
                }
            }
}

@Override
public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
        owner.onAudioOutput(i,bufferInfo);
}

@Override
public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        MediaFormat nf = owner.audioCodec.getOutputFormat();
        owner.audioTrackIndex = owner.muxer.addTrack(nf);
        owner.startMuxer();
        }
}
