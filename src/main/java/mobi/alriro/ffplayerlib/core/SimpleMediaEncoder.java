/*
 * Reworks the audio and video drain loops and the encoder lookup on top of the inherited recording
 * flow, EGL surface and muxer setup. Output buffers are fetched per index with getOutputBuffer
 * instead of a cached array, and codecs are listed through a MediaCodecList instance, both API 21
 * calls. The muxer ordering is unchanged: audio's track must be added before the video drain
 * starts the muxer.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class SimpleMediaEncoder extends MediaEncoder2 {

    public SimpleMediaEncoder(int width, int height, int frameRate, int sampleRate, int videoBitrate) {
        super(width, height, frameRate, sampleRate, videoBitrate);
    }

    // audio
    @Override
    public boolean drainAudio(boolean endOfStream) {
        // Queues end of stream directly rather than through queueAudioBuffer: it waits up to 10 ms
        // for one input buffer and returns false if none is free, then queues an empty flagged
        // buffer with timestamp 0. A timeout ends a normal drain, while an end-of-stream drain
        // keeps polling until the flagged buffer comes out.
        if (audioCodec == null) {
            return false;
        }
        if (endOfStream) {
            try {
                int inputIndex = audioCodec.dequeueInputBuffer(10000);
                if (inputIndex < 0) {
                    return false;
                }
                audioCodec.queueInputBuffer(inputIndex, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            while (true) {
                int encoderIndex = audioCodec.dequeueOutputBuffer(
                        audioBufferInfo, 10000);
                if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        break; // out of while
                    } else {
                        Log.d("MyData", "no output available, spinning to await EOS");
                    }
                } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only
                    // happen once
                    MediaFormat newFormat = audioCodec.getOutputFormat();
                    // Only adds the track; the muxer is started by the video drain, so this has to
                    // come first.
                    audioTrackIndex = muxer.addTrack(newFormat);
                } else if (encoderIndex < 0) {
                    // let's ignore it
                } else {
                    ByteBuffer encoderOutputBuffer = audioCodec.getOutputBuffer(encoderIndex);
                    if (encoderOutputBuffer == null) {
                        // A null buffer ends the drain with false instead of throwing.
                        return false;
                    }
                    if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the
                        // muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status. Ignore it.
                        Log.d("MyData", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        audioBufferInfo.size = 0;
                    }
                    if (audioBufferInfo.size != 0) {
                        encoderOutputBuffer.position(audioBufferInfo.offset);
                        encoderOutputBuffer.limit(audioBufferInfo.offset
                                + audioBufferInfo.size);
                        // Samples produced before the muxer has started are dropped.
                        if (muxerStarted) {
                            muxer.writeSampleData(audioTrackIndex,
                                    encoderOutputBuffer, audioBufferInfo);
                        }
                        Log.d("MyData", "sent " + audioBufferInfo.size + " bytes to muxer");
                    }
                    // Returned to the codec whether or not it was written.
                    audioCodec.releaseOutputBuffer(encoderIndex, false);
                    if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w("MyData", "reached end of stream unexpectedly");
                        } else {
                            Log.d("MyData", "end of stream reached");
                        }
                        break; // out of while
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Searches only regular codecs and returns the first encoder listing the MIME type, compared
     * ignoring case, or null if none matches.
     */
    @Override
    protected MediaCodecInfo findEncoderForType(String mimeType) {
        MediaCodecInfo encoderInfo = null;
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
            boolean isEncoder = codecInfo.isEncoder();
            if (!isEncoder) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int i = 0; i < types.length; ++i) {
                if (types[i].equalsIgnoreCase(mimeType)) {
                    encoderInfo = codecInfo;
                    return encoderInfo;
                }
            }
        }
        return encoderInfo;
    }

    @Override
    public boolean drainVideoEncoder(boolean endOfStream) {
        if (videoCodec == null) {
            return false;
        }
        if (endOfStream) {
            try {
                videoCodec
                        .signalEndOfInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        try {
            while (true) {
                int encoderIndex = videoCodec.dequeueOutputBuffer(videoBufferInfo, 10000);
                if (encoderIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {// no output available yet
                    if (!endOfStream) {
                        break;
                    } else {
                        Log.d("MyData", "no output available, spinning to await EOS");
                    }
                } else if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = videoCodec.getOutputFormat();
                    // The muxer starts here, so any track added after this point is refused.
                    videoTrackIndex = muxer.addTrack(newFormat);
                    muxer.start();
                    muxerStarted = true;
                } else if (encoderIndex < 0) {
                    // let's ignore it
                } else {
                    ByteBuffer encoderOutputBuffer = videoCodec.getOutputBuffer(encoderIndex);
                    if (encoderOutputBuffer == null) {
                        return false;
                    }
                    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Log.d("MyData", "ignoring BUFFER_FLAG_CODEC_CONFIG");
                        videoBufferInfo.size = 0;
                    }

                    if (videoBufferInfo.size != 0) {
                        encoderOutputBuffer.position(videoBufferInfo.offset);
                        encoderOutputBuffer.limit(videoBufferInfo.offset
                                + videoBufferInfo.size);

                        // Output before the muxer starts is released unwritten.
                        if (muxerStarted) {
                            muxer.writeSampleData(videoTrackIndex,
                                    encoderOutputBuffer, videoBufferInfo);
                        }
                    }

                    // Every output buffer goes back to the codec, written or not.
                    videoCodec.releaseOutputBuffer(encoderIndex, false);

                    if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w("MyData", "reached end of stream unexpectedly");
                        } else {
                            Log.d("MyData", "end of stream reached");
                        }
                        break; // out of while
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
