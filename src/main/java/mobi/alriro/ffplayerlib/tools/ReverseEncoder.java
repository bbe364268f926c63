/*
 * Builds a reversed or partly reversed video by producing frames on the calling thread and handing
 * them, one at a time, to a writer thread through frameQueue. prepareRecorder must run first,
 * because it sizes the YUV buffers, creates the encoder and starts that thread. The feed and
 * render methods then queue type 1 messages (an output bitmap stamped with videoPts) and type 2
 * messages (audio bytes stamped with audioPts), and sendEndSignal queues a type 3 end marker. Both
 * timestamps keep running across calls, so each later segment follows the previous one in time.
 * stop clears the encoding flag to cut every loop short, and finishEncoding then closes the
 * encoder and keeps or deletes the output.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.core.MediaEncoder2;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.SimpleMediaEncoder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder3;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * 视频倒放编码
 */
public class ReverseEncoder extends VideoReverse {
    /**
     * Holds the Y, U and V planes sized in prepareRecorder and is reused for every frame, so each
     * frame is turned into textures before the next read overwrites it.
     */
    private byte[][] yuvBuffers;
    private GPUImageYUV420PFilter yuvFilter;
    /**
     * With capacity 1 only one message can wait, so each put blocks until the previous one has
     * been taken, which keeps producers at most one message ahead of the writer.
     */
    public BlockingQueue<VideoRecorder3.FrameMessage> frameQueue = new LinkedBlockingDeque<VideoRecorder3.FrameMessage>(1);
    /**
     * Every feed loop checks this flag, and finishEncoding uses it to choose between deleting
     * the output and reporting completion.
     */
    volatile boolean encoding = true;
    /**
     * Stays null below API 18, where prepareRecorder creates no encoder, and finishEncoding sets
     * it back to null.
     */
    public volatile MediaEncoder2 encoder;

    public ReverseEncoder(VideoProject session, VideoPart video, MusicTrackPart music) {
        super(session, video, music);

    }

    /**
     * Drains one read run of audio into type 2 messages and returns the time covered in
     * microseconds: each chunk adds fifo sample count × 1,000,000 / sample rate to audioPts and to
     * the total, e.g. 1024 samples at 44100 Hz add about 23220 µs.
     */
    private long encodeAudioBytes(AudioSource source) {
        long time = 0L;
        while (true) {
            byte[] buffer = source.readAudio(1024);
            if (buffer == null) {
                break;
            }
            VideoRecorder3.FrameMessage msg = new VideoRecorder3.FrameMessage();
            msg.type = 2;
            msg.data = buffer;
            msg.timestamp = audioPts;

            try {
                frameQueue.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            double interval = (double) source.getReadFifoSampleSize() * (1000000.0 / (double) source.getAudioSampleRate());
            audioPts = (long) ((double) audioPts + interval);
            time = (long) ((double) time + interval);

            // stop on read flags 3, 1 and -1
            int rFlag = source.getReadSampleFifoFlag();
            if (rFlag == 3 || rFlag == 1 || rFlag == -1) {
                break;
            }
        }

        return time;
    }

    /**
     * Runs RecorderFrameWriter for this encoder on its own thread at maximum priority.
     */
    private void startEncodeThread() {
        Thread encodeThread = new Thread(new RecorderFrameWriter(this));
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
    }

    @Override
    public void stop() {
        // Cleared before finishEncoding runs, so a stopped job always takes the delete branch
        // there.
        encoding = false;
        stopReleaseing();
        finishEncoding();

    }

    @Override
    public void sendEndSignal() {
        Log.i("MyData", " end codeing  ");
        // put waits for the single queue slot, so the end marker lands after every message queued
        // before it.
        VideoRecorder3.FrameMessage message_end = new VideoRecorder3.FrameMessage();
        message_end.type = 3;
        try {
            frameQueue.put(message_end);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void feedAudioFrames() {
        // Track time is not reset between parts, so audioTrack.contains(time) ends feeding once
        // the whole track is filled, even in the middle of a part.
        long time = 0;

        for (AudioPart part : audioTrack.getParts()) {
            AudioSource2 source = part.getAudioSource();
            long partCutTime = part.getStartTime();

            source.seekIfNeeded(partCutTime);
            while (encoding && part.contains(partCutTime) && audioTrack.contains(time)) {
                try {
                    // Dividing the microsecond total by 1000 gives milliseconds; a run under 1 ms,
                    // such as an empty read, ends this part so the loop cannot spin without
                    // progress.
                    long spent = encodeAudioBytes(source) / 1000;
                    if (spent <= 0) {
                        break;
                    }
                    partCutTime += spent;
                    time += spent;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }

                ++frameCount;
                notifyProgress();
            }

        }
    }

    @Override
    public void feedVideoFrames() {
        // Each iteration drains one audio run from the video source rather than a picture; the
        // count is the frame length scaled by speed, e.g. 300 frames at speed 0.5 give 150 runs.
        int numberOfFrames = (int) (videoPart.getFrameLength() * speed);

        // The seek also sets the source's frame index, so reading starts at the part's first frame.
        videoSource.seekToFrame(videoPart.getStartFrameIndex());
        try {
            for (int i = 0; encoding && i < numberOfFrames; i++) {
                encodeAudioBytes(videoSource);
                ++frameCount;
                notifyProgress();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders the part forward from its start frame: each frame is read into yuvBuffers, uploaded
     * as three textures, drawn through the filter rotated 90 degrees, and queued with videoPts,
     * which then grows by the part's frame wait time.
     */
    @Override
    public void renderSourceFrames() {
        videoSource.seekToFrame(videoPart.getStartFrameIndex());

        int length = videoPart.getFrameLength();

        // the frame index only advances after a frame was rendered
        int i = 0;
        while (encoding && i < length) {
            try {
                videoSource.pushVideoFrames(yuvBuffers);

                ByteBuffer yBuf = ByteBuffer.wrap(yuvBuffers[0]);
                ByteBuffer uBuf = ByteBuffer.wrap(yuvBuffers[1]);
                ByteBuffer vBuf = ByteBuffer.wrap(yuvBuffers[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(yBuf, uBuf, vBuf, stride, srcWidth, srcHeight);
                Bitmap frameBmp = renderFilter(yuvFilter, viewWidth, viewHeight);

                // A fresh bitmap is needed for every frame because the queued message keeps a
                // reference to it after this iteration ends.
                Bitmap outBmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                Canvas outCanvas = new Canvas(outBmp);
                outCanvas.drawBitmap(frameBmp, 0, 0, null);
                VideoRecorder3.FrameMessage message = new VideoRecorder3.FrameMessage();
                message.type = 1;
                message.bitmap = outBmp;
                message.timestamp = videoPts;
                videoPts = (long) ((double) videoPts + videoPart.getFrameWaitTime());
                i++;
                ++frameCount;
                try {
                    frameQueue.put(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                notifyProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void prepareRecorder() {
        // In YUV420P layout Y holds stride × height bytes and U and V each hold a quarter of that,
        // e.g. stride 720 and height 1280 give 921600 and 230400 bytes.
        yuvBuffers = new byte[3][];
        int ySize = stride * srcHeight;

        yuvBuffers[0] = new byte[ySize];
        yuvBuffers[1] = new byte[Math.round(ySize / 4f)];
        yuvBuffers[2] = new byte[Math.round(ySize / 4f)];

        int audioSampleRate = videoSource.getAudioSampleRate();
        if (audioOnly) {
            audioSampleRate = -1;
        }
        int maxImgSize = srcWidth * srcHeight * session.getFrameLimit();
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 21 and up gets SimpleMediaEncoder and API 18 to 20 gets MediaEncoder2.
        if (sdkVersion >= 21) {
            encoder = new SimpleMediaEncoder(outWidth, outHeight, Math.round(outFrameRate), audioSampleRate, maxImgSize);
        } else if (sdkVersion >= 18) {
            encoder = new MediaEncoder2(outWidth, outHeight, Math.round(outFrameRate), audioSampleRate, maxImgSize);
        }


        yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6,
                GLES20.GL_TEXTURE7, 5, 6, 7);
        startEncodeThread();
    }

    /**
     * Each nonzero audioReverse call is followed by 1024-byte reads of reversed audio, each queued
     * as a type 2 message whose time step uses the video source's sample rate. An empty read with
     * flag -1 goes back to audioReverse for the next segment, and a zero result from audioReverse
     * ends the method.
     */
    @Override
    public void feedAudioReverse() {
        while (encoding) {
            if (audioReverse() != 0) {
                while (encoding) {
                    boolean  isEnd = true;
                    while (encoding) {
                        byte[] buffer = getOutAudioReverse(1024);
                        if (buffer == null) {
                            int t = getReadSampleFifoFlag();
                            if (t == -1) {
                                isEnd = false;
                                break;
                            }
                        } else {
                            VideoRecorder3.FrameMessage msg = new VideoRecorder3.FrameMessage();
                            msg.type = 2;
                            msg.data = buffer;
                            msg.timestamp = audioPts;

                            try {
                                frameQueue.put(msg);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            double interval = (double) getReadFifoSampleSize() * (1000000.0 / (double) videoSource.getAudioSampleRate());
                            audioPts = (long) ((double) audioPts + interval);
                            ++frameCount;
                            notifyProgress();
                        }
                        int  readType = getReadSampleFifoFlag();
                        if (readType == 3 || readType == -1) {
                            break;
                        }
                    }
                    if (isEnd == false) {
                        break;
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Each nonzero videoReverse call is followed by getOutReverseFrame reads into yuvBuffers until
     * one returns 0; every frame is rendered as in renderSourceFrames and stamped with the running
     * videoPts, so it continues the timeline of whatever was fed before.
     */
    @Override
    public void feedReverseVideo() {
        while (encoding) {
            if (videoReverse() != 0) {
                while (encoding && getOutReverseFrame(yuvBuffers) != 0) {
                    ByteBuffer yBuf = ByteBuffer.wrap(yuvBuffers[0]);
                    ByteBuffer uBuf = ByteBuffer.wrap(yuvBuffers[1]);
                    ByteBuffer vBuf = ByteBuffer.wrap(yuvBuffers[2]);
                    yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                    Log.i("MyData", " reverseVideo... ");
                    yuvFilter.buildTextures(yBuf, uBuf, vBuf, stride, srcWidth, srcHeight);
                    Bitmap frameBmp = renderFilter(yuvFilter, viewWidth, viewHeight);

                    Bitmap outBmp = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                    Canvas outCanvas = new Canvas(outBmp);
                    // A null render leaves the new bitmap as created, yet the frame is still
                    // queued and the timeline keeps its length.
                    if (null != frameBmp) {
                        outCanvas.drawBitmap(frameBmp, 0, 0, null);
                    }

                    VideoRecorder3.FrameMessage msg = new VideoRecorder3.FrameMessage();
                    msg.type = 1;
                    msg.bitmap = outBmp;
                    msg.timestamp = videoPts;
                    videoPts = (long) ((double) videoPts + videoPart.getFrameWaitTime());
                    ++frameCount;
                    notifyProgress();
                    try {
                        frameQueue.put(msg);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                break;
            }

        }
    }

    /**
     * Synchronized so stop and a normal finish cannot close the encoder at the same time; the
     * field is nulled afterwards, so a later call skips encoder.finishEncoding.
     */
    public synchronized void finishEncoding() {
        if (VideoProject.context != null) {
            VideoProject.context.logEvent("Share", "recorder thread 2", "finish");
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 18) {
            if (encoder != null) {
                encoder.finishEncoding();
            }
        }

        if (encoder != null) {
            encoder = null;
        }
        Log.i("MyData", " onRelease ");
        if (!encoding) {
            File destFile = new File(session.getSaveVideoPath());
            if (destFile.exists()) {
                destFile.delete();
            }
            deleteTempFiles();
        } else {
            if (callback != null) {
                notifyProgressDelayed();

            }
        }

    }

}
