/*
 * Records the reversed part through FFmpegFrameRecorder. Producer methods put messages on
 * frameQueue, a blocking deque with room for one message. Each put waits until RecordLoop has
 * taken the previous message, so producer and recorder move in lockstep. Video messages (type 1)
 * carry a copy of an RGB_565 frame. Audio messages (type 2) carry no data, because RecordLoop
 * pulls the reversed audio from the recorder itself. Type 3 ends the recording. prepareRecorder
 * must run before any feed method, since it builds the buffers, filter and recorder and starts
 * RecordLoop.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class VideoReverseRecorder extends VideoReverse {


    /**
     * This flag is volatile so that the feed loops and RecordLoop see stop() clear it from another
     * thread.
     */
    volatile boolean running = true;
    // 消息类型：1 视频帧，2 音频，3 结束
    BlockingQueue<VideoRecorder2.FrameMessage> frameQueue = new LinkedBlockingDeque<VideoRecorder2.FrameMessage>(1);

    FFmpegFrameRecorder recorder;
    private Bitmap outputBitmap;
    private byte[] frameBuffer;
    private byte[][] planes;
    private GPUImageYUV420PFilter yuvFilter;

    public VideoReverseRecorder(VideoProject session, VideoPart videoPart, MusicTrackPart audioTrack) {
        super(session, videoPart, audioTrack);
    }

    private void startRecordLoop() {
        Thread t = new Thread(new RecordLoop(this));
        // The loop runs at maximum priority.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * 停止逆播视频
     */
    @Override
    public void stop() {
        // Clearing running before finishRecording makes finishRecording delete the output and temp
        // files instead of reporting progress.
        running = false;
        stopReleaseing();
        finishRecording();

    }

    @Override
    protected void feedAudioFrames() {
        long timestamp = 0;
        for (AudioPart audioPart : audioTrack.getParts()) {
            AudioSource2 audioSource = audioPart.getAudioSource();
            long audioTime = audioPart.getStartTime();
            audioSource.seekIfNeeded(audioTime);
            // Each audio part is walked from its start time in steps of frameDurationMs. The walk
            // ends when the part no longer contains audioTime or the whole track no longer
            // contains the output timestamp.
            for (;running && audioPart.contains(audioTime)
                    && audioTrack.contains(timestamp);
                 audioTime += frameDurationMs) {
                VideoRecorder2.FrameMessage msg = new VideoRecorder2.FrameMessage();
                msg.type = 2;
                try {
                    frameQueue.put(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timestamp += frameDurationMs;
                frameCount++;
                notifyProgress();
            }
        }
    }

    @Override
    protected void sendEndSignal() {
        // 发送结束信号
        VideoRecorder2.FrameMessage msg = new VideoRecorder2.FrameMessage();
        msg.type = 3;
        try {
            frameQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void feedVideoFrames() {
        // This queues frameLength × speed audio messages and no video. For example, 300 frames at
        // speed 1.5 give 450 messages.
        int frames = (int) (videoPart.getFrameLength() * speed);
        videoSource.seekVideo(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());

        int count = 0;
        try {
            // An InterruptedException from put is caught outside the loop, so it ends this method.
            while (running && count < frames) {
                VideoRecorder2.FrameMessage audioMsg = new VideoRecorder2.FrameMessage();
                audioMsg.type = 2;
                frameQueue.put(audioMsg);
                count++;
                frameCount++;
                notifyProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void renderSourceFrames() {
        videoSource.seekVideo(videoPart.getStartFrameIndex());
        videoSource.seekAudio(videoPart.getStartFrameIndex());

        int frames = videoPart.getFrameLength();
        // Each frame advances the timestamp by this ratio. For example, an output rate of 30 and a
        // part rate of 30 give steps of 1, so timestamps run 0, 1, 2.
        float multi = outFrameRate / videoPart.getFrameRate();

        while (running && frames > 0) {
            try {
                videoSource.pushVideoFrames(planes);
                ByteBuffer y = ByteBuffer.wrap(planes[0]);
                ByteBuffer u = ByteBuffer.wrap(planes[1]);
                ByteBuffer v = ByteBuffer.wrap(planes[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                // The Y, U and V planes are uploaded as separate textures, using the stride and
                // the source size.
                yuvFilter.buildTextures(y, u, v, (stride), srcWidth, srcHeight);

                Bitmap outputBmp = renderFilter(yuvFilter, viewWidth, viewHeight);

                // The rendered view-sized frame is drawn at the top-left of the output-sized
                // bitmap, so any area it does not cover keeps what was drawn before.
                Canvas canvas = new Canvas(outputBitmap);
                canvas.drawBitmap(outputBmp, 0, 0, null);

                ByteBuffer bb = ByteBuffer.wrap(frameBuffer);
                outputBitmap.copyPixelsToBuffer(bb);

                VideoRecorder2.FrameMessage videMsg = new VideoRecorder2.FrameMessage();
                videMsg.type = 1;
                // Every video message carries its own copy of the frameBuffer array.
                videMsg.data = frameBuffer.clone();
                videMsg.timestamp = videoPts;

                // videoPts is a long, so the compound add truncates any fractional step.
                videoPts += multi;
                try {
                    frameQueue.put(videMsg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                frames--;
                frameCount++;
                notifyProgress();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while decoding or rendering stops the walk; the frames already
                // queued stay recorded.
                break;
            }
        }
    }

    @Override
    protected void prepareRecorder() {
        planes = new byte[3][];
        planes[0] = new byte[(srcHeight) * (stride)];
        // The U and V planes are each a quarter of the Y plane, as in 4:2:0 data. For example,
        // stride 1280 and height 720 give a Y plane of 921600 bytes and U and V planes of 230400
        // bytes each.
        planes[1] = new byte[Math.round((float) (planes[0].length) / 4)];
        planes[2] = new byte[Math.round((float) (planes[0].length) / 4)];
        outputBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
        // RGB_565 uses 2 bytes per pixel, so this buffer holds exactly one output bitmap.
        frameBuffer = new byte[outWidth * outHeight * 2];
        recorder = new FFmpegFrameRecorder(session.getSaveVideoPath(), outWidth, outHeight);
        // channels holds the sample rate given to setSampleRate: 44100 unless the music or source
        // audio supplies one.
        int channels = 44100;
        if (audioTrack != null) {
            AudioPart part = audioTrack.getParts().get(0);
            channels = part.getAudioSource().getAudioSampleRate();
            recorder.setAudioGrabber(audioTrack.getParts().get(0).getAudioSource().getAudioGrabber());
        } else if (!audioOnly) {
            channels = videoSource.getAudioSampleRate();
            recorder.setAudioGrabber(videoSource.getAudioGrabber());
        }
        recorder.setSampleRate(channels);
        recorder.setFrameRate((double) outFrameRate);
        recorder.setVideoBitrate(session.getVideoBitrate());
        recorder.setVideoQuality(6.0);
        recorder.setAudioQuality(6.0);
        // The recorder is started before RecordLoop begins, so the loop never sees a recorder that
        // has not started.
        recorder.start();

        yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5,
                GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7,
                5, 6, 7);
        // Texture units 5, 6 and 7 hold the three YUV planes.
        startRecordLoop();
    }

    @Override
    protected void feedAudioReverse() {
        // Each nonzero result from audioReverse queues one empty audio message, and RecordLoop
        // then pulls the reversed samples.
        while (running && audioReverse() != 0) {
            VideoRecorder2.FrameMessage msg = new VideoRecorder2.FrameMessage();
            msg.type = 2;
            try {
                frameQueue.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void feedReverseVideo() {
        float multi = outFrameRate / videoPart.getFrameRate();

        // Each videoReverse step can produce several frames. The inner loop drains them until
        // getOutReverseFrame returns 0, then the outer loop asks for the next step.
        while (running && videoReverse() != 0) {
            // feed frames
            while (running && getOutReverseFrame(planes) != 0) {
                ByteBuffer y = ByteBuffer.wrap(planes[0]);
                ByteBuffer u = ByteBuffer.wrap(planes[1]);
                ByteBuffer v = ByteBuffer.wrap(planes[2]);
                yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
                yuvFilter.buildTextures(y, u, v, stride, srcWidth, srcHeight);

                Bitmap outputBmp = renderFilter(yuvFilter, viewWidth, viewHeight);

                Canvas canvas = new Canvas(outputBitmap);
                canvas.drawBitmap(outputBmp, 0, 0, null);

                ByteBuffer bb = ByteBuffer.wrap(frameBuffer);
                outputBitmap.copyPixelsToBuffer(bb);

                VideoRecorder2.FrameMessage videMsg = new VideoRecorder2.FrameMessage();
                videMsg.type = 1;
                videMsg.data = frameBuffer.clone();
                videMsg.timestamp = videoPts;

                videoPts += multi;
                try {
                    frameQueue.put(videMsg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                frameCount++;
                notifyProgress();

            }
        }
    }

    /**
     * This is called both by stop and by RecordLoop at the end signal. Clearing recorder after
     * stop keeps a second call from stopping it again.
     */
    public void finishRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        // A stopped job discards its partial output file and the native temp files.
        if (!running) {
            File f = new File(session.getSaveVideoPath());
            if (f.exists()) {
                f.delete();
            }
            deleteTempFiles();
        } else if (callback != null) {
            // A finished job reports its final progress after a delay.
            notifyProgressDelayed();
        }
    }

}
