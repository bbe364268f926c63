/*
 * Passes a video encoder's output buffers to the owning MediaEncoder and, on a format change, adds
 * the video track to the owner's muxer before asking the owner to start it; no input buffers are
 * filled here.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaFormat;

class VideoCodecCallback extends MediaCodec.Callback{
    VideoCodecCallback(MediaEncoder encoder){
        super();
        this.owner=encoder;
    }
    final MediaEncoder owner;

    @Override
public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
        e.printStackTrace();
    }

@Override
public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
}

@Override
public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
        owner.onVideoOutput(i,bufferInfo);
}

@Override
public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        MediaFormat nf = owner.videoCodec.getOutputFormat();
        owner.videoTrackIndex = owner.muxer.addTrack(nf);
        owner.startMuxer();
}
}
