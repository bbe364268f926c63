/*
 * Renders a project's video parts offscreen, one frame at a time, and passes them to an encoder
 * together with interleaved audio packets, through a blocking queue that holds one message. init
 * runs from the constructor on API 18 and later: it sizes the output, resets every source, picks
 * the audio sample rate and builds the encoder. recordFrames walks the parts in timeline order.
 * For each part it switches or reconfigures the source, renders and queues every frame, and calls
 * feedFrames to top the audio up to the video position. It ends by queueing an end message. The
 * volatile running flag is shared by these loops, stop and finish, and finish uses it to decide
 * whether to keep the output file.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.ShowVideoHandler;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.filter.gpu.util.ReusablePixelBuffer;

/**
 * Queue messages are typed: 1 is a frame bitmap, 2 is PCM audio, 3 ends the stream and 4 is a
 * marker with no data, sent whenever the audio setup changes.
 */
public class VideoRecorder3 extends VideoFrameRenderer {
    /**
     * Timeline time in ms at which the looped single music part last started from its own start;
     * seekAudio and syncAudio compare against it to rewind near the end.
     */
    long audioBaseTime;
    VideoPart videoPart;
    /**
     * Milliseconds per output frame: first 1000 / frameRate of the first source, then each part's
     * getFrameWaitTime while that part records.
     */
    private double frameInterval;
    MediaPlayerController currentSource;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the recorder, so
     * listener notifications posted through it run on that thread.
     */
    Handler handler = new Handler();
    GPUImageRenderer renderer;
    SurfaceTexture surfaceTexture;
    int textureId;
    private boolean hasAudio;
    private AudioPart audioPart;
    /**
     * Set whenever recordFrames switches source, so the next syncAudio rebinds the music even if
     * the matched part has not changed.
     */
    private boolean audioDirty;
    /**
     * Created with capacity 1, so every put blocks until the previous message has been taken;
     * frames and audio reach the consumer strictly in put order.
     */
    BlockingQueue<FrameMessage> frameQueue;
    private Thread encodeThread;

    ReusablePixelBuffer pixelBuffer = null;
    MediaEncoder2 encoder;

    /**
     * True when the current source has no audio track or the video volume is zero; feedFrames then
     * takes audio from the music parts instead of from the source.
     */
    private boolean videoOnly = true;
    private GPUImageYUV420PFilter yuvFilter;
    private int sourceWidth;
    private int sourceHeight;
    private float frameRate;
    private Thread feedThread;
    CodingListener listener;
    private long totalDurationMs;
    /**
     * Audio clock in microseconds; feedFrames divides it by 1000 to compare it with the
     * millisecond video time, and recordFrames resets it to currentTime * 1000 at each part.
     */
    private long currentTimeUs = 0;
    /**
     * Y, U and V planes for a 4:2:0 frame, filled only on the software path where
     * useDecoderSurface is false.
     */
    private byte[][] planarBuffers;
    /**
     * Default 44100; replaced by the first source that has audio, and set to -1 when neither
     * source audio nor music exists, which also stops silence being queued.
     */
    private int audioSampleRate;
    private Canvas canvas;
    private volatile boolean running;

    private VideoPart transitionPart = null;


    /**
     * The timestamp unit depends on the type: video frames carry milliseconds from recordFrames,
     * while audio packets carry currentTimeUs in microseconds.
     */
    public static class FrameMessage {
        public double timestamp;
        public int type = 3; // 1=video frame, 2=audio, 3=end, 4=marker
        public byte[] data; // 音频PCM数据
        public android.graphics.Bitmap bitmap; // 视频帧
    }

    /**
     * On API levels below 18 init is skipped, so the encoder, viewport size and frame interval
     * stay unset.
     */
    public VideoRecorder3(VideoProject timeline) {
        this.timeline = timeline;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            init();
        }
        frameQueue = new LinkedBlockingDeque<>(1);
    }


    /**
     * True when a VideoDecoder renders straight into the renderer's surface texture; false when
     * YUV planes are copied into planarBuffers and uploaded as textures.
     */
    private boolean useDecoderSurface = true;

    /**
     * Retires the outgoing source and adopts the new one, recomputing the frame size, the decode
     * path and whether source audio is used.
     */
    private void switchSource(MediaPlayerController source) {
        MediaPlayerController previousSource = this.currentSource;
        if (previousSource != null && previousSource != source) {
            previousSource.seekVideo(0);
            // At this point currentSource still refers to the previous source, so both of its
            // streams are rewound to zero.
            this.currentSource.seekAudio(0);
        }
        // 转场进行中时保留上一个片段的解码器
        if (!timeline.isSizeSupported2() && this.currentSource != null) {
            if (this.currentSource instanceof VideoDecoder) {
                ((VideoDecoder) this.currentSource).seekToFrame(0, false);
                ((VideoDecoder) this.currentSource).resetCodec();
            } else if (this.currentSource instanceof ImageVideoSource) {
                this.currentSource.release();
            }
        } else if (this.currentSource != null) {
            if (transitionPart == null) {
                if (this.currentSource instanceof VideoDecoder) {
                    ((VideoDecoder) this.currentSource).seekToFrame(0, false);
                    ((VideoDecoder) this.currentSource).resetCodec();
                } else if (this.currentSource instanceof ImageVideoSource) {
                    this.currentSource.release();
                }

            }
        }
        // Both dimensions come from the new source; any planes allocated later are sized from
        // these.
        this.currentSource = source;
        this.sourceWidth = source.getVideoWidth();
        this.sourceHeight = this.currentSource.getVideoHeight();
        if (this.currentSource instanceof VideoDecoder) {
            useDecoderSurface = true;
            // 从图片源切换到解码器时刷新surface
            if (previousSource instanceof ImageVideoSource) {
                player.refreshSurface();
            }
        } else {
            useDecoderSurface = false;
        }
        // Because useDecoderSurface is set only for a VideoDecoder, this reallocates planes for
        // every non-decoder source.
        if (!useDecoderSurface || !(this.currentSource instanceof VideoDecoder)) {
            this.allocBuffers();
        }
        // 更新音频状态
        if (this.currentSource.getAudioFrameCount() != -1) {
            videoOnly = false;
        } else {
            videoOnly = true;
        }
        if (timeline.getVideoVolume() == 0) {
            videoOnly = true;
        }
    }


    /**
     * Points audioPart at the music that covers time (ms) and seeks its source. feedFrames uses it
     * when the video has no usable audio but music parts exist.
     */
    public void seekAudio(long time) {
        if (timeline.getMusicParts() != null) {
            time = Math.round(time);
            boolean found = false;
            // In keep-aspect-ratio mode only music part 0 is used and its audio loops for the
            // whole timeline.
            if (timeline.isKeepAspectRatio()) {
                MusicTrackPart track = timeline.getMusicPart(0);
                found = true;
                if (track != null) {
                    AudioPart trackAudioPart = track.getAudioPart();
                    if (trackAudioPart != audioPart) {
                        audioPart = trackAudioPart;
                        double partLength = trackAudioPart.getLengthInTime();
                        long startTime = audioPart.getStartTime();
                        // Offset into the loop. For example, a part of 10000 ms at time 25300
                        // gives 25300 / 10000 = 2.53, truncated to 2, so offset = 25300 - 20000 =
                        // 5300 and audioBaseTime becomes 20000.
                        long offset = (int) (time - (long) partLength * (int) (time / partLength));
                        audioPart.getAudioSource().seekIfNeeded(startTime + offset);
                        audioBaseTime = time - offset;
                    }
                } else {
                    found = false;
                }
                // Within 200 ms of the end of the part, the audio is rewound and rebased. With
                // length 10000 and base 20000, time 29850 gives 9850 > 9800, so it rewinds.
                if (audioPart != null && time - audioBaseTime > audioPart.getLengthInTime() - 200.0) {
                    audioPart.getAudioSource().seekIfNeeded(audioPart.getStartTime());
                    audioBaseTime = time;
                }
            } else {
                // The first track that contains time is searched by adding part lengths until the
                // running sum s reaches the offset into the track. With parts of 4000 and 6000 ms
                // and offset 5000, the second part matches and is seeked to its start + (5000 -
                // 4000) = start + 1000.
                for (MusicTrackPart track : timeline.getMusicParts()) {
                    if (!track.contains(time)) continue;
                    long offset = time - track.getStartTime();
                    long s = 0;
                    for (AudioPart part : track.getParts()) {
                        s += part.getLengthInTime();
                        if (offset > s) continue;
                        found = true;
                        if (audioPart != part) {
                            audioPart = part;
                            audioPart.getAudioSource().seekIfNeeded(
                                    part.getStartTime() + Math.round(offset - (s - audioPart.getLengthInTime())));
                        }
                        break;
                    }
                }
            }
            // With no covering music, audioPart is cleared, and feedFrames then advances its clock
            // by frame intervals instead of queueing audio.
            if (!found) {
                audioPart = null;
            }
        }
    }


    /**
     * Reads PCM in blocks of 1024 and queues each block as a type 2 message stamped with the audio
     * clock, then moves the clock by the samples actually read. For example, 1024 samples at 44100
     * Hz add 1024 * 22.675... which truncates to 23219 µs.
     */
    private boolean queueAudio(AudioSource source) {
        try {
            while (true) {
                byte[] pcm = source.readAudio(1024);
                if (pcm != null) {
                    VideoRecorder3.FrameMessage msg = new VideoRecorder3.FrameMessage();
                    msg.type = 2;
                    msg.data = pcm;
                    msg.timestamp = currentTimeUs;
                    frameQueue.put(msg);
                    int sampleCount = source.getReadFifoSampleSize();
                    currentTimeUs = (long) (currentTimeUs + sampleCount * (1E06 / source.getAudioSampleRate()));
                    int state = source.getReadSampleFifoFlag();
                    // Reading continues only while the source's FIFO flag is outside 3, 1, 4 and
                    // -1; any of those ends this call.
                    if (state != 3 && state != 1 && state != 4 && state != -1) {
                        continue; // 继续喂音频
                    }
                }
                // Returns false only when the flag reads 4; on false, feedFrames moves the clock
                // forward one frame interval itself.
                return source.getReadSampleFifoFlag() == 4 ? false : true;
            }
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked and unwrapped, so it leaves through
            // recordFrames' catch and stops the recording.
            throw sneakyThrow(e);
        }
    }

    /**
     * Used when the current source has its own audio. It attaches the matching music part to the
     * source, sets both volumes, and queues a marker whenever that binding changes.
     */
    private void syncAudio(long time) {
        int size = timeline.getMusicParts().size();
        boolean found = true;
        if (size > 0) {
            if (!timeline.isKeepAspectRatio()) {
                MusicTrackPart track = null;
                for (MusicTrackPart item : timeline.getMusicParts()) {
                    if (item.contains(time)) {
                        track = item;
                        break;
                    }
                }
                if (track == null) {
                    found = false;
                } else {
                    long offset = time - track.getStartTime();
                    long end = 0L;
                    AudioPart matched = null;
                    for (AudioPart part : track.getParts()) {
                        end = (long) (end + part.getLengthInTime());
                        if (offset <= end) {
                            matched = part;
                            break;
                        }
                    }
                    // past the last part the current audio is left as it is
                    if (matched != null && (audioDirty || audioPart != matched)) {
                        AudioPart previous = audioPart;
                        if (previous != null && previous != matched) {
                            // audioPart is still the previous part here, so the old music source
                            // is rewound to its own start before it is replaced.
                            previous.getAudioSource().seekIfNeeded(audioPart.getStartTime());
                        }
                        audioPart = matched;
                        long startTime = matched.getStartTime();
                        // Position inside the matched part: end minus its length is where the part
                        // begins within the track, and subtracting that from offset gives the
                        // local time.
                        long round = Math.round(offset - (end - audioPart.getLengthInTime()));
                        audioPart.getAudioSource().seekIfNeeded(startTime + round);
                        currentSource.setAudioSource(audioPart.getAudioSource());
                        currentSource.setAudioVolume(timeline.getVideoVolume());
                        audioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                        enqueueMarker();
                        audioDirty = false;
                    }
                }
            } else {
                MusicTrackPart track = timeline.getMusicPart(0);
                if (track != null) {
                    AudioPart part = track.getAudioPart();
                    if (part != null) {
                        if (audioDirty || audioPart != part) {
                            audioPart = part;
                            double lengthInTime = part.getLengthInTime();
                            long startTime = audioPart.getStartTime();
                            // Same loop offset as in seekAudio. audioBaseTime is then set to the
                            // time at which this pass of the loop began.
                            long offset = (int) (time - (long) lengthInTime * (int) (time / lengthInTime));
                            audioPart.getAudioSource().seekIfNeeded(startTime + offset);
                            currentSource.setAudioSource(audioPart.getAudioSource());
                            currentSource.setAudioVolume(timeline.getVideoVolume());
                            audioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                            enqueueMarker();
                            audioDirty = false;
                            audioBaseTime = time - offset;
                        }
                    } else {
                        found = false;
                    }
                    if (audioPart != null && time - audioBaseTime > audioPart.getLengthInTime() - 200.0) {
                        audioPart.getAudioSource().seekIfNeeded(audioPart.getStartTime());
                        audioBaseTime = time;
                    }
                } else {
                    found = false;
                }
            }
        } else {
            // Without music only the source volume matters; the marker is sent only when a
            // non-unity volume actually changes.
            if (timeline.getVideoVolume() != 1.0F && currentSource.getAudioVolume() != timeline.getVideoVolume()) {
                currentSource.setAudioVolume(timeline.getVideoVolume());
                enqueueMarker();
            }
            found = false;
        }
        // No covering music: the music is detached from the source (with a marker if one was
        // attached) and the old part is rewound and dropped.
        if (!found) {
            if (currentSource.getCurrentSource() != null) {
                currentSource.setAudioSource((AudioSource2) null);
                enqueueMarker();
            }
            AudioPart part = audioPart;
            if (part != null) {
                part.getAudioSource().seekIfNeeded(audioPart.getStartTime());
                audioPart = null;
            }
        }
    }

    /**
     * Keeps the audio track continuous when there is neither source audio nor music by queueing
     * zeroed 2048-byte packets.
     */
    private void queueSilence() {
        byte[] silence = new byte[2048];
        VideoRecorder3.FrameMessage msg = new VideoRecorder3.FrameMessage();
        msg.type = 2;
        msg.data = silence;
        msg.timestamp = currentTimeUs;
        // 阻塞put，防止队列满时丢帧
        try {
            frameQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Each packet moves the clock by 1024 samples at audioSampleRate, the encoder's rate.
        currentTimeUs = (long) (currentTimeUs + 1024 * (1E06 / audioSampleRate)); // 按AAC标准帧长更新时间戳
    }


    /**
     * Queues audio until the audio clock is within 60 ms of the end of the frames emitted so far
     * in this part. For example, with a part starting at 2000 ms, 30 frames and a 33.33 ms
     * interval, the target is 2000 + 1000 - 60 = 2940 ms.
     */
    private void feedFrames(long timeStamp, int frameCount) {
        // The source's audio speed is matched to the part's play-speed multiple first, so the
        // audio read below plays at the part's speed.
        this.syncPlaySpeed();
        while (this.running) {
            long timeMs = currentTimeUs / 1000L;
            if (!(timeMs < (double) timeStamp + (double) frameCount * this.frameInterval - 60.0)) {
                break;
            }
            // false when the audio was queued and already advanced the timestamp
            boolean advance = true;
            if (!this.videoOnly) {
                this.syncAudio(timeMs);
                if (this.queueAudio((AudioSource) this.currentSource)) {
                    advance = false;
                }
            } else if (this.hasAudio) {
                this.seekAudio(timeMs);
                AudioPart part = this.audioPart;
                if (part != null && this.queueAudio(part.getAudioSource())) {
                    advance = false;
                }
            } else if (this.audioSampleRate != -1) {
                this.queueSilence();
                advance = false;
            }
            if (!advance) {
                continue;
            }
            // A non-positive interval would never move the clock, so the loop stops instead of
            // spinning.
            if (!(this.frameInterval > 0.0)) {
                break;
            }
            // Nothing was queued, so the clock moves by one frame (ms converted to µs) so that the
            // loop can reach its target.
            currentTimeUs = (long) ((double) currentTimeUs + this.frameInterval * 1000.0);
        }
    }

    /**
     * Sends the current source size, the output size and the part's rotation, mirror and flip to
     * the player; it does nothing while player is null.
     */
    private void configureRenderer() {
        if (this.player != null) {
            this.player.setVideoSize(
                    this.currentSource.getVideoWidth(),
                    this.currentSource.getVideoHeight(),
                    this.viewWidth,
                    this.viewHeight,
                    this.videoPart.getVideoSource().getVideoRotate(),
                    this.videoPart.getRotate(),
                    this.videoPart.isMirror(),
                    this.videoPart.isFlip());
        }
    }

    /**
     * Main production loop: it builds the offscreen renderer, then for each part renders frames,
     * queues them, and interleaves audio, ending with a type 3 message.
     */
    final void recordFrames() {
        if (VideoProject.context != null) {
            VideoProject.context.logEvent("Share", "recorder thread 2", "iniData");
        }
        if (listener != null) {
            handler.post(new StartNotifier(this));
        }

        double timestamp = 0.0;
        currentTime = 0;
        currentTimeUs = 0;

        // When source audio is used, a marker is queued before any frame.
        if (!videoOnly) {
            enqueueMarker();
        }

        // The pixel buffer is created at the output size and draws through the renderer; every
        // renderInBuffer call below produces one rendered image.
        pixelBuffer = new ReusablePixelBuffer(viewWidth, viewHeight);
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        renderer.setCreateTextureListener(new TextureCreateListener(this));
        player = new ShowVideoHandler(renderer, true, new PlayerCallback(this));
        pixelBuffer.setRenderer(renderer);
        int width = videoPart.getVideoWidth();
        int height = videoPart.getVideoHeight();
        if (timeline.getBackground() instanceof BlurBackgroundRes) {
            player.setBlurBackground(true);
        } else {
            player.setBlurBackground(false);
            player.setBackgroundBitmap(timeline.getBackground().getLocalImageBitmap());

        }
        player.setVideoSize(
                width,
                height,
                viewWidth,
                viewHeight,
                videoPart.getVideoSource().getVideoRotate(),
                videoPart.getRotate(),
                videoPart.isMirror(),
                videoPart.isFlip());
        renderer.createSurfaceTexture();
        player.refreshSurface();
        pixelBuffer.renderInBuffer();

        int totalFrames = 0;
        for (VideoPart part : this.timeline.getVideoParts()) {
            // On the first pass this holds part 0, which init assigned, so the rotation comparison
            // below then compares part 0 with itself.
            VideoPart preVideoPart = videoPart;

            videoPart = part;
            int vIndex = this.timeline.indexOfVideoPart(videoPart);

            if (vIndex > 0) {
                VideoPart p = this.timeline.getVideoPart(vIndex - 1);
                // A new transition starts only when none is running. The previous part becomes
                // transitionPart, and its end transition is set up with that part's filters.
                if (videoPart.getHeadTransition() != null && transitionPart == null) {
                    transitionPart = p;
                    VideoTransition videoTransition = p.getEndTransition();
                    if (videoTransition != null) {
                        startTransition(videoTransition, transitionPart);
                    }
                }
            }

            if (this.currentSource != videoPart.getVideoSource()) {
                // 切换片段，重新初始化shader和buffer
                switchSource(videoPart.getVideoSource());
                // Forces syncAudio to rebind the music to the new source on the next feedFrames.
                this.audioDirty = true;
                this.configureRenderer();
                if (useDecoderSurface) {
                    renderer.createSurfaceTexture();
                }
            } else if (useDecoderSurface) {
                Log.i("MyData", "codeing 4 ");
                // 判断旋转或镜像变化，仅当前片段有变化时才重建
                if (preVideoPart != null) {
                    if (preVideoPart.getRotate() != videoPart.getRotate() ||
                            preVideoPart.isFlip() != videoPart.isFlip() ||
                            preVideoPart.isMirror() != videoPart.isMirror()) {
                        // 销毁codec，重建surface
                        MediaPlayerController src = currentSource;
                        if (src instanceof VideoDecoder) {
                            ((VideoDecoder) src).resetCodec();
                        }
                        configureRenderer();
                        renderer.createSurfaceTexture();
                    }
                }
            }

            // 应用裁剪和摇镜头缩放参数
            player.setCropTransform(
                    videoPart.getScaleCrop(),
                    videoPart.getTranslateXCrop(),
                    videoPart.getTranslateYCrop(),
                    videoPart.getRotateZCrop(),
                    videoPart.getRotateXCrop(),
                    videoPart.getRotateYCrop()
            );
            player.setVideoTransform(videoPart.getTranslateXVideo(), videoPart.getTranslateYVideo(), videoPart.getScaleVideo(), videoPart.getRotateVideo());
            player.updateCropMatrix();
            player.updateVideoMatrix();

            // Set clear for first frame
            player.setClearFrame(true);
            pixelBuffer.renderInBuffer();
            player.setClearFrame(false);
            this.setFilterGroup(videoPart.getVideoPartFilters().getVideoFilter());
            this.frameInterval = videoPart.getFrameWaitTime();
            // Both streams start from the part's first frame index; the decoder path then seeks
            // again with a render callback.
            currentSource.seekVideo(part.getStartFrameIndex());
            currentSource.seekAudio(part.getStartFrameIndex());

            // 解码器定位到片段起始帧
            if (useDecoderSurface && currentSource instanceof VideoDecoder) {
                ((VideoDecoder) currentSource).seekToFrameWithListener(videoPart.getStartFrameIndex(), true, new BufferRenderCallback(this));
                // Before any frame has been emitted, the buffer is rendered six extra times.
                if (totalFrames == 0) {
                    for (int j = 0; j < 6; j++) {
                        pixelBuffer.renderInBuffer();
                    }
                }
            }
            int frameCount = this.timeline.getFrameCount();
            int partFrameCount = videoPart.getFrameLength();
            long videoStartTime = (long) currentTime;
            // The audio clock restarts at the video time where this part begins, so feedFrames
            // targets are measured from videoStartTime.
            currentTimeUs = Math.round(currentTime * 1000);
            int frameIndex = 0;
            while (running && frameIndex < partFrameCount) {
                try {
                    if (useDecoderSurface && currentSource instanceof VideoDecoder) {
                        VideoDecoder decoder = (VideoDecoder) currentSource;
                        long pts = decoder.decodeToFrame(videoPart.getStartFrameIndex() + frameIndex);
                        long audioPtsUs = (long) ((videoPart.getStartFrameIndex() + frameIndex) * currentSource.getFrameDurationMs());
                        int decodeAttempts = 0;
                        // Decoding repeats until the returned timestamp reaches the expected one
                        // (frame index times frame duration). It stops at -1 or after 60 extra
                        // attempts.
                        while (pts != -1 && decodeAttempts < 60 && pts < audioPtsUs) {
                            pts = decoder.decodeToFrame(videoPart.getStartFrameIndex() + frameIndex);
                            decodeAttempts++;
                        }
                        // fallbackToSoftware() may have switched modes meanwhile
                        if (!useDecoderSurface) {
                            // frameIndex has not advanced, so the same frame is retried through
                            // the YUV path.
                            continue;
                        }
                    }
                    // Software path: the source fills the planes and they are uploaded with the
                    // source's line size as the stride.
                    if (!useDecoderSurface && planarBuffers != null) {
                        currentSource.pushVideoFrames(planarBuffers);
                        ByteBuffer y = ByteBuffer.wrap(planarBuffers[0]);
                        ByteBuffer u = ByteBuffer.wrap(planarBuffers[1]);
                        ByteBuffer v = ByteBuffer.wrap(planarBuffers[2]);
                        player.updateYuvFrame(new ByteBuffer[]{y, u, v}, currentSource.getLineSizeWidth(), this.sourceWidth, this.sourceHeight);
                    }
                    VideoTransition videoTransition = videoPart.getHeadTransition();
                    // Elapsed ms within the part. With a 33.33 ms wait and frameIndex 45 it is
                    // 1500, which is then compared with the transition duration.
                    long elapsed = Math.round(1.0 * frameIndex * videoPart.getFrameWaitTime());
                    if (videoTransition != null) {
                        if (elapsed >= videoTransition.getDuration()) {
                            if (transitionPart != null) {
                                // Once elapsed reaches the transition duration, the transition is
                                // torn down once. The old part's decoder is reset unless it is
                                // also the current source, and transitionPart is cleared.
                                releaseTransition(videoTransition);
                                MediaPlayerController oldVideoSource = transitionPart.getVideoSource();
                                if (currentSource != oldVideoSource) {
                                    if (oldVideoSource instanceof VideoDecoder) {
                                        ((VideoDecoder) oldVideoSource).resetCodec();
                                    }
                                }
                                transitionPart = null;
                            }
                        } else if (transitionPart != null) {
                            MediaPlayerController videoSource = transitionPart.getVideoSource();
                            if (videoSource instanceof VideoDecoder) {
                                ((VideoDecoder) videoSource).decodeToFrame(transitionPart.getEndFrameIndex() + frameIndex);
                            }
                            long time = (long) (1.0 * frameIndex * videoPart.getFrameWaitTime());
                            setTransitionTime(time);
                        }
                    }
                    // Animated parts recompute crop and video transforms for every frame at the
                    // current play time.
                    if (part.isUseAnimators()) {
                        long time = (long) (1.0 * frameIndex * videoPart.getFrameWaitTime());
                        videoPart.setCurrentPlayTime(time);
                        player.setCropTransform(
                                videoPart.getScaleCrop(),
                                videoPart.getTranslateXCrop(),
                                videoPart.getTranslateYCrop(),
                                videoPart.getRotateZCrop(),
                                videoPart.getRotateXCrop(),
                                videoPart.getRotateYCrop()
                        );
                        player.setVideoTransform(videoPart.getTranslateXVideo(), videoPart.getTranslateYVideo(), videoPart.getScaleVideo(), videoPart.getRotateVideo());
                        player.updateCropMatrix();
                        player.updateVideoMatrix();
                    }

                    this.updateFilter();
                    this.readFrameToBitmap();
                    FrameMessage msg = new FrameMessage();
                    msg.type = 1;
                    // overlayBitmap is reused while it stays valid, so successive video messages
                    // share one Bitmap instance that the next readFrameToBitmap overwrites under
                    // its lock.
                    msg.bitmap = overlayBitmap;
                    msg.timestamp = timestamp;
                    // Blocks until the consumer has taken the previous message, which limits
                    // rendering to the consumer's pace.
                    frameQueue.put(msg);
                    totalFrames++;
                    frameIndex++;
                    timestamp += frameInterval;
                    currentTime += frameInterval;
                    // Audio is topped up every 30 frames rather than per frame, keeping it at most
                    // about 30 frames behind.
                    if (frameIndex % 30 == 0) {
                        feedFrames(videoStartTime, frameIndex);
                    }
                    if (listener != null) {
                        handler.post(new ProgressPoster(this, totalFrames, frameCount));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                }
            }
            try {
                // Fills the rest of this part's audio up to its last emitted frame.
                feedFrames(videoStartTime, frameIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        releasePixelBuffer();
        releaseRenderer();

        try {
            FrameMessage msg = new FrameMessage();
            msg.type = 3;
            // The end message is queued even after a stop or failure, so whatever consumes the
            // queue always receives type 3.
            frameQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Allocates 4:2:0 planes: a full-size Y plane and quarter-size U and V planes. For 1280x720
     * that is 921600 bytes plus 230400 bytes each.
     */
    private void allocBuffers() {
        if (planarBuffers != null) {
            planarBuffers = null;
        }
        planarBuffers = new byte[3][];
        int size = sourceWidth * sourceHeight;
        planarBuffers[0] = new byte[size];
        planarBuffers[1] = new byte[Math.round(size / 4.0f)];
        planarBuffers[2] = new byte[Math.round(size / 4.0f)];
    }

    /**
     * The player's filters and textures are released even when the renderer is null.
     */
    private void releaseRenderer() {
        if (renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        player.releaseFilters();
        player.releaseTextures();
    }


    /**
     * Renders the current frame, copies it into an ARGB_8888 bitmap at the output size and draws
     * the overlays on top. The work is done under the bitmap's lock so the frame and its overlays
     * are written together.
     */
    private void readFrameToBitmap() {
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        synchronized (overlayBitmap) {
            IntBuffer buffer = pixelBuffer.renderInBuffer();
            overlayBitmap.copyPixelsFromBuffer(buffer);
            canvas = new Canvas(overlayBitmap);
            drawOverlays(canvas);
        }

    }

    /**
     * Computes the output size and audio configuration and creates the encoder. It must run before
     * recordFrames because that relies on viewWidth, viewHeight, frameInterval and encoder.
     */
    private void init() {
        timeline.createOutputFile();
        // The YUV filter is bound to texture units 5, 6 and 7.
        this.yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
        this.videoPart = this.timeline.getVideoPart(0);
        DpiLevel dpiLevel = this.timeline.getDpiLevel();
        float scale = this.timeline.getVideoScale();
        int minDpi = dpiLevel.size;
        // The DPI size fixes the short side. For example, size 720 at scale 1.777 gives 1280x720,
        // and at scale 0.5625 it gives 720x1280.
        if (scale > 1) {
            this.viewWidth = (int) ((float) minDpi * scale);
            this.viewHeight = minDpi;
        } else {
            this.viewHeight = (int) ((float) minDpi / scale);
            this.viewWidth = minDpi;
        }
        // Each side is rounded to the nearest multiple of 16. For example, 1000 / 16 = 62.5 rounds
        // to 63, giving 1008.
        if (this.viewWidth % 16 > 0) {
            this.viewWidth = Math.round((float) this.viewWidth / 16.0f) * 16;
        }
        if (this.viewHeight % 16 > 0) {
            this.viewHeight = Math.round((float) this.viewHeight / 16.0f) * 16;
        }

        List<MediaPlayerController> sources = new ArrayList<>();
        for (VideoPart part : this.timeline.getVideoParts()) {
            // Sources shared by several parts are reset only once.
            if (sources.indexOf(part.getVideoSource()) < 0) {
                sources.add(part.getVideoSource());
            }
        }

        this.audioSampleRate = 44100;
        for (MediaPlayerController source : sources) {
            source.seekVideo(0);
            source.seekAudio(0);
            if (useDecoderSurface && source instanceof VideoDecoder) {
                ((VideoDecoder) source).seekToFrame(0, false);
                ((VideoDecoder) source).resetCodec();
            }
            if (source instanceof ImageVideoSource) {
                source.release();
            }
            // The first source with audio sets the sample rate; switchSource below then recomputes
            // videoOnly for part 0 alone.
            if (this.videoOnly && source.getAudioFrameCount() != -1) {
                this.audioSampleRate = source.getAudioSampleRate();
                this.videoOnly = false;
            }
        }
        if (this.timeline.getMusicPartCount() > 0) {
            this.hasAudio = true;
        }
        List<FilterPart> parts = this.timeline.getFilterParts();
        if (parts != null) {
            for (FilterPart part : parts) {
                // Spotlight filter parts are paused for the recording; finish unpauses them.
                if (part instanceof SpotlightFilterPart) {
                    ((SpotlightFilterPart) part).setPaused(true);
                }
            }
        }
        this.currentSource = this.videoPart.getVideoSource();
        this.frameRate = this.currentSource.getFrameRate();
        // For example, 30 fps gives 33.33 ms per frame, and 900 frames give a total of 30000 ms.
        this.frameInterval = 1000.0 / (double) frameRate;
        this.totalDurationMs = Math.round((double) this.timeline.getFrameCount() * this.frameInterval);
        int qualityLimit = timeline.getFrameLimit();
        Log.i("MyData", " quality " + qualityLimit);
        // The bit rate scales with the pixel count. For example, 1280 * 720 * 4 = 3686400.
        int bitRate = this.viewWidth * this.viewHeight * qualityLimit;
        // 无原声且无音乐时不写音频
        if (videoOnly && !hasAudio) {
            this.audioSampleRate = -1;
        }
        this.switchSource(this.currentSource);
        this.configureRenderer();
        this.setFilterGroup(this.timeline.getVideoPart(0).getVideoPartFilters().getVideoFilter());
        this.encoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new SimpleMediaEncoder(this.viewWidth, this.viewHeight, Math.round(frameRate), this.audioSampleRate, bitRate) : new MediaEncoder2(this.viewWidth, this.viewHeight, Math.round(frameRate), this.audioSampleRate, bitRate);
    }

    /**
     * Switches the current source from surface decoding to YUV uploads in mid-recording. The pixel
     * buffer and renderer resources are rebuilt and the planes allocated, and recordFrames sees
     * the flag after decoding and retries the frame.
     */
    final void fallbackToSoftware() {
        useDecoderSurface = false;
        releasePixelBuffer();
        releaseRenderer();
        MediaPlayerController src = currentSource;
        if (src instanceof VideoDecoder) {
            ((VideoDecoder) src).resetCodec();
        }
        allocBuffers();
        pixelBuffer = new ReusablePixelBuffer(viewWidth, viewHeight);
        pixelBuffer.setRenderer(renderer);
    }

    private void releasePixelBuffer() {
        if (pixelBuffer != null) {
            pixelBuffer.destroy();
            pixelBuffer = null;
        }
    }


    /**
     * Only clears the flag: the frame and audio loops stop at their next check, and finish then
     * deletes the partial file.
     */
    @Override
    public void stop() {
        this.running = false;
    }

    /**
     * running is set before the thread starts, so the loops see it as true from their first check.
     */
    final void startEncoding() {
        running = true;
        encodeThread = new Thread(new EncodeLoopTask(this), "VideoCodeingThread");
        //设置该线程优先级
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();
    }

    /**
     * time is milliseconds since the incoming part started, and it drives the transition filter's
     * progress.
     */
    public void setTransitionTime(long time) {
        GPUImageTransitionFilter filter = renderer.getTransitionFilter();
        if (filter != null) {
            filter.setTime(time);
        }
    }

    /**
     * Keeps the listener, which gates the start, progress and finish notifications, and runs
     * ListenerThreadTask on a new maximum-priority thread.
     */
    @Override
    public void start(CodingListener listener) {
        this.listener = listener;
        feedThread = new Thread(new ListenerThreadTask(this, listener));
        //设置优先级
        feedThread.setPriority(Thread.MAX_PRIORITY);
        //开始
        feedThread.start();
    }


    /**
     * Clears the filter's save state, drops the transition from the renderer and renders once
     * without it.
     */
    public void releaseTransition(VideoTransition videoTransition) {
        videoTransition.getFilter().setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        pixelBuffer.renderInBuffer();
    }


    /**
     * Builds the outgoing part's filter group on a clone of the player and sets up the renderer to
     * blend it with the current output. For an image source it needs planarBuffers to be
     * allocated, because the image frame is pushed into them.
     */
    public void startTransition(VideoTransition videoTransition, VideoPart part) {
        ShowVideoHandler container = player.clone();
        VideoPartFilters partFilters = part.getVideoPartFilters();
        partFilters.buildFilters();
        container.setFilter(partFilters.getVideoFilter());
        container.initFilters();
        GPUImageFilterGroup preVideoFilter = container.getFilterGroup();
        MediaPlayerController preVideoSource = part.getVideoSource();
        if (preVideoSource instanceof ImageVideoSource) {
            ImageVideoSource imageVideoSource = (ImageVideoSource) preVideoSource;
            imageVideoSource.pushVideoFrames(planarBuffers);
            ByteBuffer y = ByteBuffer.wrap(planarBuffers[0]);
            ByteBuffer u = ByteBuffer.wrap(planarBuffers[1]);
            ByteBuffer v = ByteBuffer.wrap(planarBuffers[2]);
            // The image width is passed as the line size, which assumes rows without padding.
            container.updateYuvFrame(new ByteBuffer[]{y, u, v}, imageVideoSource.getVideoWidth(), imageVideoSource.getVideoWidth(), imageVideoSource.getVideoHeight());
        }
        GPUImageTransitionFilter filter = videoTransition.getFilter();
        filter.setSaveState(1);
        renderer.setTransition(filter, preVideoFilter);

        // When isSizeSupported2 holds, the renderer reuses the stored texture and surface texture
        // for the outgoing frames.
        if (timeline.isSizeSupported2()) {
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }
        pixelBuffer.renderInBuffer();
        pixelBuffer.renderInBuffer();
    }

    /**
     * Any change of speed queues a marker so the audio change is signalled in stream order.
     */
    public void syncPlaySpeed() {
        MediaPlayerController videoSource = videoPart.getVideoSource();
        if (videoPart.getPlaySpeedMultiple() != videoSource.getAudioSpeed()) {
            videoSource.setAudioSpeed(videoPart.getPlaySpeedMultiple());
            enqueueMarker();
        }
    }

    /**
     * A type 4 message with no data; if the put is interrupted, the marker is dropped.
     */
    public void enqueueMarker() {
        FrameMessage msg = new FrameMessage();
        msg.type = 4;
        try {
            frameQueue.put(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finalizes the encoder, rewinds all sources, the decoder and the first part of each music
     * track, and resumes spotlight filters.
     */
    public void finish() {
        if (VideoProject.context != null) {
            VideoProject.context.logEvent("Share", "recorder thread 2", "finish");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            encoder.finishEncoding();
        }
        // On API levels below 18 the encoder is not finished here, only dropped.
        if (encoder != null) {
            encoder = null;
        }
        List<MediaPlayerController> sources = new ArrayList<>();
        for (VideoPart part : timeline.getVideoParts()) {
            if (sources.indexOf(part.getVideoSource()) < 0) {
                sources.add(part.getVideoSource());
            }
        }
        for (MediaPlayerController source : sources) {
            source.seekVideo(0);
            source.seekAudio(0);
        }
        if (useDecoderSurface) {
            MediaPlayerController src = currentSource;
            if (src instanceof VideoDecoder) {
                ((VideoDecoder) src).seekToFrame(0, false);
                ((VideoDecoder) currentSource).resetCodec();
            }
        }
        List<FilterPart> parts = timeline.getFilterParts();
        if (parts != null) {
            for (FilterPart part : parts) {
                if (part instanceof SpotlightFilterPart) {
                    ((SpotlightFilterPart) part).setPaused(false);
                }
            }
        }
        if (timeline.getMusicPartCount() > 0) {
            for (MusicTrackPart track : timeline.getMusicParts()) {
                if (track.getParts() != null && track.getParts().size() > 0) {
                    track.getParts().get(0).getAudioSource().seekIfNeeded(0L);
                }
            }
        }
        // running is false after stop() or after a frame failure in recordFrames.
        if (!running) {
            // stopped before the end: drop the unfinished output
            File file = new File(timeline.getSaveVideoPath());
            if (file.exists()) {
                file.delete();
            }
        } else if (listener != null) {
            // After a full run the listener is told 3000 ms later, through the handler's thread.
            handler.postDelayed(new FinishNotifier(this), 3000L);
        }
        running = false;
    }

    /**
     * The unchecked cast to T is erased, so a checked exception leaves as-is without a throws
     * clause; the declared return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
