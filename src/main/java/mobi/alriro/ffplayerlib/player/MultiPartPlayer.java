/*
 * Plays a project's video parts one after another and keeps its music in step, using a video
 * thread and an audio thread. The video thread walks the timeline's parts and switches the current
 * MediaPlayerController when a part uses a different source. It renders frames at the part's frame
 * wait time and posts progress and state tasks to the main-thread Handler. The audio thread reads
 * playbackTime, which the video thread writes, finds the music for that time and writes decoded
 * samples to an AudioDevice. Seeks reach the video thread through seekPending/seekFrame or the
 * seekQueue deque, and startThreads needs currentSource to be set first, as attachSurfaceAndStart
 * arranges.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AudioDevice;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.PlaybackState;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class MultiPartPlayer extends PlaybackState {

    /**
     * Project whose video parts, music parts, frame count, duration and volumes drive both
     * threads.
     */
    VideoProject timeline;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the player; every task posted by the worker threads runs there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Set only by attachSurfaceAndStart once part 0 exists; resume, pause and unpause do nothing
     * while it is false.
     */
    private boolean prepared = false;
    /**
     * Surface id and texture handed to each VideoDecoder through setOutputSurface whenever a
     * decoder source is installed or rebound.
     */
    private int surfaceId;
    private SurfaceTexture surfaceTexture;
    /**
     * Music audio part the audio thread is playing; null when no music covers the current playback
     * time.
     */
    private AudioPart currentAudioPart;
    private VideoThread videoThread;
    private AudioThread audioThread;
    private MediaPlayerController currentSource;
    /**
     * Last source installed that was a VideoDecoder; locateSeekPart compares it with the current
     * source to reset a decoder that is no longer bound to the surface.
     */
    private VideoDecoder currentVideoSource;
    private VideoPart currentPart;
    /**
     * Previous part kept decoding while the current part's head transition plays; cleared by
     * clearPendingPart or endPendingTransition.
     */
    private VideoPart pendingPart;
    /**
     * Sum of the lengths in time of the parts before currentPart; adding index * frameWaitTime to
     * it gives playbackTime.
     */
    private double partOffsetTime;

    private int frameWidth;
    private int frameHeight;
    private int frameStride;
    /**
     * Y, U and V planes sized for the current source; reallocated on every source change and set
     * to null by releaseFrames.
     */
    private byte[][] framePlanes;
    private byte[] frameBytes;
    private ByteBuffer frameBuffer;
    private Bitmap frameBitmap;
    private float frameRate;
    /**
     * Per-frame wait of the current part, compared against System.currentTimeMillis() deltas, so
     * it is in milliseconds.
     */
    private double frameWaitTime;
    /**
     * Timeline-wide frame index written by requestSeek; locateSeekPart rewrites it to an index
     * inside the found part and then zeroes it.
     */
    private int seekFrame;
    boolean seekPending;
    /**
     * Set whenever a new source is installed; the audio thread reattaches the music source to it
     * and then clears the flag.
     */
    private boolean sourceChanged;
    /**
     * Set on pause, on thread start and on seeks; makes the audio thread reposition the music
     * source before decoding more.
     */
    private boolean audioNeedsSync;
    private ChangePartListener partChangeListener;
    PartAnimator partAnimator;
    /**
     * Timeline time in milliseconds up to which audio has been written; the audio thread decodes
     * only while this is at most 300 ms ahead of playbackTime.
     */
    private double audioPosition;
    private int audioSampleRate;
    private int audioChannels;
    /**
     * With true, renderSource takes the YUV plane path for sources that are not a VideoDecoder.
     */
    private boolean usePlanes = true;
    private boolean seekEnabled = true;
    /**
     * Current timeline position in milliseconds, written by the video thread and read by the audio
     * thread.
     */
    double playbackTime;
    private boolean seekQueueActive;
    /**
     * Scrub targets, newest at the head; the video thread takes the head and discards the rest.
     */
    private Deque<Integer> seekQueue;
    /**
     * Armed by finish(); the video thread counts it down once per frame pass and calls resume()
     * when it drops below zero.
     */
    private int finishCountdown;
    private boolean finishing;
    private List<FrameConsumer> frameListeners;
    private boolean resumePending = false;

    /**
     * Keeps the listener list passed in; the threads are created later by startThreads, not here.
     */
    public MultiPartPlayer(VideoProject project, List<FrameConsumer> bitmapListeners) {
        timeline = project;
        frameListeners = bitmapListeners;
        seekQueue = new LinkedList<Integer>();
    }

    /**
     * Returns false only for a null bitmap; that result becomes renderSource's, and false makes
     * the video thread step the index with setIndex instead of waiting out a frame.
     */
    private boolean notifyBitmapListeners(Bitmap bitmap) {
        if (bitmap == null)
            return false;
        if (frameListeners != null)
            for (FrameConsumer bl : frameListeners) {
                final FrameConsumer listener = bl;
                listener.onBitmapReady(bitmap);
            }
        return true;
    }

    /**
     * Under the player lock, a VideoDecoder decodes straight to its surface and each consumer is
     * asked to refresh; other sources fill the three planes (or the byte and bitmap path) and pass
     * them to consumers. The return value tells the video thread whether the frame counts as
     * rendered.
     */
    private boolean renderSource(MediaPlayerController source) {

        synchronized (this) {
            if (source instanceof VideoDecoder) {
                ((VideoDecoder)source).decodeToFrame(currentPart.getStartFrameIndex() + index);
                for (FrameConsumer fc :frameListeners) {
                    fc.refreshFrame();
                }
            } else if (usePlanes) {
                // All three planes must exist; after releaseFrames nothing is pushed and the
                // method falls through to return true.
                if (framePlanes != null && framePlanes[0] != null && framePlanes[1] != null && framePlanes[2] != null) {
                    source.pushVideoFrames(framePlanes);
                    return notifyPlaneListeners(framePlanes);
                }
            } else {
                if (frameBytes != null) {
                    source.pushVideoFrame(frameBytes);
                    // Wrapping the freshly filled array lets copyPixelsFromBuffer read this
                    // frame's bytes.
                    frameBuffer = ByteBuffer.wrap(frameBytes);
                }

                if (frameBitmap != null)
                    synchronized (frameBitmap) {
                        // A recycled bitmap is recreated at the current frame size as RGB_565
                        // before pixels are copied into it.
                        if (frameBitmap.isRecycled()) {
                            frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
                        }
                        frameBitmap.copyPixelsFromBuffer(frameBuffer);
                        return notifyBitmapListeners(frameBitmap);
                    }
            }
        }
        return true;
    }

    /**
     * ByteBuffer.wrap shares the plane arrays without copying, so every consumer gets views of the
     * same bytes plus stride, width and height. Returns true in every case.
     */
    private boolean notifyPlaneListeners(byte[][] planes) {
        if (frameListeners != null)
            if (planes != null && planes[0] != null && planes[1] != null && planes[2] != null)
                synchronized (planes) {
                    ByteBuffer by1 = ByteBuffer.wrap(planes[0]);
                    ByteBuffer by2 = ByteBuffer.wrap(planes[1]);
                    ByteBuffer by3 = ByteBuffer.wrap(planes[2]);
                    for (FrameConsumer fc :frameListeners) {
                        fc.onFrameBuffers(new ByteBuffer[]{by1, by2, by3}, frameStride, frameWidth, frameHeight);
                    }
                }
        return true;
    }

    /**
     * Under the player lock, retires the old source, installs the new one at index 0 and
     * reallocates the planes. The old source is reset (decoder codec reset, image source released)
     * when size support is off, or when it is on and no transition part is pending; with a pending
     * part the old source keeps its state so the transition can still decode from it.
     */
    private void setSourceSync(MediaPlayerController source) {
        synchronized (this) {
            if (currentSource != null) {
                MediaPlayerController oldSource = currentSource;
                if (!timeline.isSizeSupported2()){
                    if (oldSource instanceof VideoDecoder)
                        ((VideoDecoder)oldSource).resetCodec();
                    else if (oldSource instanceof ImageVideoSource)
                        oldSource.release();
                    // Runs before currentSource is replaced, so this rewind acts on the outgoing
                    // source.
                    seekFrameInternal(0);
                } else if (pendingPart == null) {
                    if (oldSource instanceof VideoDecoder)
                        ((VideoDecoder)oldSource).resetCodec();
                    else if (oldSource instanceof ImageVideoSource)
                        oldSource.release();
                    seekFrameInternal(0);
                }
            }
            currentSource = source;
            if (currentSource instanceof VideoDecoder) {
                currentVideoSource = (VideoDecoder) currentSource;
                ((VideoDecoder)currentSource).setOutputSurface(surfaceTexture, surfaceId);
            }
            // Seeks the new source to currentPart's first frame and recomputes audioPosition, so
            // currentPart must already be the part that owns this source.
            setIndex(0);
            frameWidth = currentSource.getVideoWidth();
            frameHeight = currentSource.getVideoHeight();
            frameStride = currentSource.getLineSizeWidth();
            // Luma plane is stride*height and each chroma plane a quarter of it, as in 4:2:0 YUV.
            // For stride 1280 and height 720 that is 921600 bytes and 230400 bytes each.
            // frameWidth comes from getVideoWidth() and frameStride from getLineSizeWidth().
            framePlanes = new byte[3][];
            framePlanes[0] = new byte[frameStride * frameHeight];
            framePlanes[1] = new byte[Math.round((frameStride * frameHeight) / 4f)];
            framePlanes[2] = new byte[Math.round((frameStride * frameHeight) / 4f)];
            // Tells the audio thread to attach the music source to this new video source.
            sourceChanged = true;
        }
    }

    /**
     * Same steps as setSourceSync but without taking the player lock; the scrub branch of the
     * video thread calls it.
     */
    private void setSource(MediaPlayerController source) {

        if (currentSource != null) {
                MediaPlayerController oldSource = currentSource;
                if (!timeline.isSizeSupported2()){
                    if (oldSource instanceof VideoDecoder)
                        ((VideoDecoder)oldSource).resetCodec();
                    else if (oldSource instanceof ImageVideoSource)
                        oldSource.release();
                    seekFrameInternal(0);
                } else if (pendingPart == null) {
                    if (oldSource instanceof VideoDecoder)
                        ((VideoDecoder)oldSource).resetCodec();
                    else if (oldSource instanceof ImageVideoSource)
                        oldSource.release();
                    seekFrameInternal(0);
                }
            }
            currentSource = source;
            if (currentSource instanceof VideoDecoder) {
                currentVideoSource = (VideoDecoder) currentSource;
                ((VideoDecoder)currentSource).setOutputSurface(surfaceTexture, surfaceId);
            }
            setIndex(0);
            frameWidth = currentSource.getVideoWidth();
            frameHeight = currentSource.getVideoHeight();
            frameStride = currentSource.getLineSizeWidth();
            framePlanes = new byte[3][];
            framePlanes[0] = new byte[frameStride * frameHeight];
            framePlanes[1] = new byte[Math.round((frameStride * frameHeight) / 4f)];
            framePlanes[2] = new byte[Math.round((frameStride * frameHeight) / 4f)];
            sourceChanged = true;
    }

    /**
     * Copies the current part's timing; baseTime is the wait rounded to whole milliseconds, e.g.
     * 33.3 gives 33.
     */
    private void updateTimings() {
        frameWaitTime = currentPart.getFrameWaitTime();
        frameRate = currentPart.getFrameRate();
        baseTime = Math.round(frameWaitTime);
    }

    /**
     * Stops and drops any existing threads, then builds new ones without starting them; pause() or
     * requestSeek starts the video thread, and the video thread starts the audio thread. A
     * finished Thread cannot be started again, which is why new objects are made here.
     */
    private void startThreads() {
        if (videoThread != null) {
            videoThread.stopRunning();
            videoThread = null;
        }
        if (audioThread != null) {
            audioThread.stopRunning();
            audioThread = null;
        }
        videoThread = new VideoThread();
        videoThread.setName(currentSource.getPath());
        videoThread.setPriority(Thread.MAX_PRIORITY);
        audioThread = new AudioThread();

        // The AudioDevice is created here from the current source's sample rate, replacing the one
        // the old audio thread released in stopRunning.
        audioSampleRate = currentSource.getAudioSampleRate();
        if (audioChannels == -1) {
            audioChannels = currentSource.getAudioChannels();
        }
        // Output is always opened with 2 channels, whatever audioChannels holds.
        audioThread.configure(audioSampleRate, 2);
    }

    /**
     * Resets the pending part's decoder only when it is not the current source, so a part sharing
     * its source with the current part keeps its codec state.
     */
    private void clearPendingPart() {
        if (pendingPart != null) {
            MediaPlayerController source = pendingPart.getVideoSource();
            if (currentSource != source && source instanceof VideoDecoder)
                ((VideoDecoder)source).resetCodec();
        }
        pendingPart = null;
    }

    /**
     * Returns true only when the current part has a head transition, playback is still inside it
     * and no part is pending: it then seeks back into the previous part so the transition can play
     * with that part pending, and the caller steps its part loop back. With a pending part it
     * decodes that part's source alongside and reports the time to a TransitionListener; once past
     * the duration it ends the transition and clears the pending part.
     */
    private boolean handleTransition() {
        VideoTransition transition = currentPart.getHeadTransition();
        TransitionListener tl = null;
        if (partChangeListener instanceof TransitionListener)
            tl = (TransitionListener) partChangeListener;
        // Milliseconds into the part, e.g. index 15 at 33.3 ms per frame is 500, still inside a
        // 1000 ms transition.
        long progress = Math.round(index * currentPart.getFrameWaitTime());
        if (transition != null)
            if (progress < transition.getDuration()) {
                if (pendingPart == null) {
                    // Targets 100 ms before this part's start, which lies in the previous part.
                    seekToTime((long)(playbackTime - progress - 100));
                    return true;
                } else {
                    MediaPlayerController source = pendingPart.getVideoSource();
                    if (source instanceof VideoDecoder)
                        ((VideoDecoder) source).decodeToFrame(currentPart.getStartFrameIndex() + index);
                    if (tl != null)
                        tl.playTransition((long) (index * currentPart.getFrameWaitTime()));
                }
            } else if (pendingPart != null) {
                if (tl != null)
                    tl.endTransition(transition);
                clearPendingPart();
            }
        return false;
    }

    /**
     * Does nothing before a source exists. Seeks the decoder with flag true, then the source's
     * video and, if enabled, audio to the part's start plus index. audioPosition becomes the
     * lengths of earlier parts plus index * frameWaitTime, e.g. parts of 4000 and 2500 ms with
     * index 30 at 33.3 ms give 7499. The part loop compares by identity, so a currentPart not in
     * the timeline sums every part.
     */
    @Override
    public void setIndex(int index) {
        if (null == currentSource) {
            return;
        }
        super.setIndex(index);
        int frame = currentPart.getStartFrameIndex() + index;

        if (currentSource instanceof VideoDecoder) {
            ((VideoDecoder)currentSource).seekToFrame(frame, true);
        }
        currentSource.seekVideo(frame);
        // Restarting pacing from now keeps the jump from being counted as lag, which would trigger
        // frame skipping.
        if (videoThread != null) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            videoThread.frameDebt = 0;
        }
        if (currentSource.isAudioEnabled()) {
            currentSource.seekAudio(frame);
        }
        double partsLength = 0;
        for (VideoPart videoPart : timeline.getVideoParts()) {
            if (videoPart == currentPart) {
                break;
            }
            partsLength += videoPart.getLengthInTime();
        }

        audioPosition = partsLength + (index * currentPart.getFrameWaitTime());
    }

    /**
     * A listener that also implements TransitionListener additionally receives the start, play and
     * end transition calls.
     */
    public void setPartChangeListener(ChangePartListener partChangeListener) {
        this.partChangeListener = partChangeListener;
    }

    /**
     * Does nothing when the timeline has no part 0. Otherwise binds the surface, installs part 0's
     * source, builds the threads and marks the player prepared; with drawing enabled it calls
     * pause(), which starts the video thread if it is not running.
     */
    public void attachSurfaceAndStart(int surfaceId, SurfaceTexture surfaceTexture) {
        currentPart = timeline.getVideoPart(0);
        if (null != currentPart) {
            attachSurface(surfaceId, surfaceTexture);
            startThreads();
            prepared = true;
            if (isDrawEnabled()) {
                pause();
            }

        }
    }

    /**
     * Converts a timeline time in milliseconds to a timeline frame index and hands it to
     * requestSeek.
     */
    public void seekToTime(long time) {
        requestSeek(timeline.getFrameIndexAtTime(time));
    }

    public void setPartAnimator(PartAnimator partAnimator) {
        this.partAnimator = partAnimator;
    }

    /**
     * Writes the inherited enabled flag that attachSurfaceAndStart checks.
     */
    public void setDrawEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void resume() {
        // Before attachSurfaceAndStart there are no threads or source, so the call is ignored.
        if (!prepared)
            return;
        super.resume();
        mainHandler.post(new StartTask(this));
    }

    /**
     * Like setIndex but seeks a decoder with flag false and leaves audioPosition unchanged;
     * setSourceSync and setSource use it to rewind an outgoing source.
     */
    public void seekFrameInternal(int index) {
        if (null == currentSource) {
            return;
        }

        super.setIndex(index);
        int frame = index + currentPart.getStartFrameIndex();

        if (currentSource instanceof VideoDecoder) {
            ((VideoDecoder)currentSource).seekToFrame(frame, false);
        }
        currentSource.seekVideo(frame);
        if (videoThread != null) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            videoThread.frameDebt = 0;
        }
        if (currentSource.isAudioEnabled()) {
            currentSource.seekAudio(frame);
        }
    }

    /**
     * Rebinds to a new surface and pushes one frame to the YUV listeners so the current picture
     * shows again. It holds the player lock while doing so.
     */
    public void setSurfaceAndRefresh(int surfaceId, SurfaceTexture surfaceTexture) {
        // Holding the player lock keeps renderSource from running against the source and planes
        // while they are being replaced.
        synchronized (this) {
        this.surfaceId = surfaceId;
        this.surfaceTexture = surfaceTexture;
        // The new surface is still stored when no part is loaded; it is used once a source is
        // installed.
        if (null == currentPart)
            return;
        // Only a decoder is reset here; an image source is simply replaced.
        if (currentSource != null) {
            if (currentSource instanceof VideoDecoder)
                ((VideoDecoder)currentSource).resetCodec();
        }
        currentSource = currentPart.getVideoSource();
        if (currentSource instanceof VideoDecoder) {
            currentVideoSource = (VideoDecoder) currentSource;
            ((VideoDecoder)currentSource).setOutputSurface(surfaceTexture, surfaceId);
        }

        frameWidth = currentSource.getVideoWidth();
        frameHeight = currentSource.getVideoHeight();
        frameStride = currentSource.getLineSizeWidth();
        framePlanes = new byte[3][];
        framePlanes[0] = new byte[frameStride * frameHeight];
        framePlanes[1] = new byte[Math.round((frameStride * frameHeight) / 4f)];
        framePlanes[2] = new byte[Math.round((frameStride * frameHeight) / 4f)];
        sourceChanged = true;
        // Reseeks the reinstalled source to the same part-relative frame, so the frame pushed
        // below is the one that was showing.
        setIndex(index);

        currentSource.pushVideoFrames(framePlanes);

        ByteBuffer by1 = ByteBuffer.wrap(framePlanes[0]);
        ByteBuffer by2 = ByteBuffer.wrap(framePlanes[1]);
        ByteBuffer by3 = ByteBuffer.wrap(framePlanes[2]);

        for (FrameConsumer fc :frameListeners) {
            fc.onFrameBuffers(new ByteBuffer[]{by1, by2, by3}, frameStride, frameWidth, frameHeight);
        }
        }
    }

    @Override
    public void pause() {
        // Ignored until prepared, like resume.
        if (!prepared)
            return;

        super.pause();
        // A running video thread gets its pacing reset and a ResumeTask is posted; a created but
        // not running thread is started instead. Starting a thread that has already run throws
        // IllegalThreadStateException, which is caught and printed.
        if (videoThread != null && videoThread.running) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            mainHandler.post(new ResumeTask(this));
        } else if (videoThread != null && !videoThread.isRunning()) {
            try {
                videoThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
        // Marks audio for a reposition and leaves scrub mode, dropping any queued scrub frames.
        audioNeedsSync = true;
        if (seekQueueActive) {
            seekQueueActive = false;
            synchronized (seekQueue) {
                seekQueue.clear();
            }
        }
    }

    /**
     * Ignored until startThreads has run. A video thread that is not running is replaced by fresh
     * threads and started; the request itself is picked up by the video thread's seekPending
     * branch through locateSeekPart.
     */
    public void requestSeek(int frameIndex) {
        if (null == timeline || videoThread == null)
            return;
        if (!videoThread.running) {
            startThreads();
            videoThread.start();
        }
        seekFrame = frameIndex;
        seekPending = true;
    }

    /**
     * Only stores the surface under the lock; it reaches a decoder at the next source install or
     * through setSurfaceAndRefresh.
     */
    public void updateSurface(int surfaceId, SurfaceTexture surfaceTexture) {
        synchronized (this) {
            this.surfaceId = surfaceId;
            this.surfaceTexture = surfaceTexture;

        }
    }

    /**
     * Stops both threads, which also releases the AudioDevice, and resets the current source; a
     * later requestSeek builds and starts new threads.
     */
    @Override
    public void unpause() {
        if (!prepared)
            return;
        super.unpause();
        videoThread.stopRunning();
        audioThread.stopRunning();
        if (currentSource != null) {
            currentSource.reset();
        }
    }

    /**
     * position is in thousandths of the timeline: 3000 frames at position 250 give frame 750, with
     * the int cast truncating any fraction.
     */
    public void seekByProgress(int position) {
        if (null == timeline || videoThread == null) {
            return;
        }

        requestSeek((int)(timeline.getFrameCount() * (position / 1000f)));
    }

    /**
     * Stores the surface and, when a part is set, installs that part's source through
     * setSourceSync.
     */
    public void attachSurface(int surfaceId, SurfaceTexture surfaceTexture) {
        this.surfaceId = surfaceId;
        this.surfaceTexture = surfaceTexture;
        if (null != currentPart) {
            setSourceSync(currentPart.getVideoSource());
        }
    }

    /**
     * Recycles the bitmap and drops every buffer; renderSource then pushes no planes until a
     * source change reallocates them.
     */
    public void releaseFrames() {
        if (frameBitmap != null) {
            if (!frameBitmap.isRecycled()) {
                frameBitmap.recycle();
            }
        }
        frameBitmap = null;
        frameBytes = null;
        framePlanes = null;
        frameBuffer = null;
    }

    /**
     * The first call enters scrub mode and calls resume(); each frame goes to the head so the
     * video thread takes the newest. Scrub mode ends through pause().
     */
    public void queueSeekFrame(int frame) {
        if (!seekQueueActive) {
            seekQueueActive = true;
            resume();
        }
        synchronized (seekQueue) {
            seekQueue.addFirst(frame);
        }
    }

    public VideoPart getPendingPart() {
        return pendingPart;
    }

    /**
     * Same as queueSeekFrame with position in thousandths of the timeline's frame count, as in
     * seekByProgress.
     */
    public void queueSeekTime(int position) {
        if (!seekQueueActive) {
            seekQueueActive = true;
            resume();
        }
        int frame = (int)(timeline.getFrameCount() * (position / 1000f));
        synchronized (seekQueue) {
            seekQueue.addFirst(frame);
        }
    }

    /**
     * 0 when no source is installed.
     */
    public int getSourceHeight() {
        if (null != currentSource) {
            return currentSource.getVideoHeight();
        }
        return 0;
    }

    /**
     * Formats the whole timeline duration, not the current position.
     */
    public String getTimeText() {
        return timeline.formatTime((double) timeline.getDuration());
    }

    /**
     * Follows playbackTime: keeps the music source attached to the current video source's audio
     * (setAudioSource plus configureAudioFilters), keeps both volumes matching the timeline, and
     * writes decoded bytes to the AudioDevice ahead of the video.
     */
    private class AudioThread extends ControlledThread {
        private Queue<Buffer> pendingBuffers;
        private AudioDevice audioOutput;
        /**
         * Timeline time at which the looped music last began from its sourceOffset; syncAudio
         * rewinds the music when playback nears the end of that loop.
         */
        private long partOffset;


        public AudioThread() {
            super();
            pendingBuffers = new LinkedList<Buffer>();
        }

        /**
         * Builds a new AudioDevice per call; startThreads calls it once for each new thread.
         */
        public void configure(int sampleRate, int channels) {
            audioOutput = new AudioDevice(sampleRate, channels);
        }

        @Override
        public void stopRunning() {
            // Also releases the output device, so each new AudioThread needs configure before
            // writing.
            super.stopRunning();
            if (audioOutput != null) {
                audioOutput.release();
            }
        }

        /**
         * Used when the timeline's isKeepAspectRatio() is true: the first music part's audio part
         * loops over the whole timeline. Returns true only when music part 0 has an audio part.
         */
        private boolean syncAudio(long time) {
            boolean hasAudio = false;
            MusicTrackPart mp = timeline.getMusicPart(0);
            AudioPart ap;
            if (mp != null) {
                ap = mp.getAudioPart();
                if (ap != null) {
                    if (sourceChanged || audioNeedsSync) {
                        currentAudioPart = ap;
                        // Position inside the looped music track
                        long sourceOffset = (int) (time - (long) currentAudioPart.getLengthInTime() * (int) (time / currentAudioPart.getLengthInTime()));
                        currentAudioPart.getAudioSource().seekIfNeeded(
                                currentAudioPart.getStartTime() + sourceOffset
                        );

                        currentSource.setAudioSource(currentAudioPart.getAudioSource());
                        currentSource.setAudioVolume(timeline.getVideoVolume());
                        currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());

                        currentSource.configureAudioFilters();
                        audioNeedsSync = false;
                        sourceChanged = false;
                        // With the example above this is 60000, the time the current loop began.
                        this.partOffset = time - sourceOffset;
                    }
                    if (currentAudioPart != null) {
                        // When getAudioVolume() or the music source's getVolume() no longer equals
                        // the timeline's video or music volume, both values are applied again.
                        if (currentSource.getAudioVolume() != timeline.getVideoVolume() ||
                                    currentAudioPart.getAudioSource().getVolume() != timeline.getMusicVolume()) {
                            currentSource.setAudioVolume(timeline.getVideoVolume());
                            currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                            currentSource.configureAudioFilters();
                        }
                    }
                    hasAudio = true;
                }
                if (currentAudioPart != null) {
                    // Within 200 ms of the loop's end the music restarts, e.g. length 30000,
                    // partOffset 60000 and time 89850 give 29850 > 29800.
                    if (time - partOffset > currentAudioPart.getLengthInTime() - 200) {
                        currentAudioPart.getAudioSource().seekIfNeeded(currentAudioPart.getStartTime());
                        partOffset = time;
                    }
                }
            }
            return hasAudio;
        }

        /**
         * Finds the first music part containing time (false if none), makes time relative to it
         * and walks its audio parts summing lengths to find the one covering time. The same part
         * with no source change is repositioned only on audioNeedsSync; a different part is
         * attached and seeked. Returns true even when time lies past every audio part.
         */
        private boolean playAudioAt(long time) {
            long partDurationSum = 0;
            MusicTrackPart mp = null;
            AudioPart ap;
            for (MusicTrackPart musicPart : timeline.getMusicParts()) {
                if (musicPart != null && musicPart.contains(time)) {
                    mp = musicPart;
                    break;
                }
            }
            if (mp == null) {
                return false;
            }
            time -= mp.getStartTime();
            List<AudioPart> aparts = mp.getParts();
            synchronized (aparts) {
                for (AudioPart audioPart : mp.getParts()) {
                    ap = audioPart;
                    if (ap == null) {
                        continue;
                    }
                    partDurationSum = (long) (partDurationSum + ap.getLengthInTime());
                    // e.g. parts of 5000 and 8000 ms with time 7000: the first sum 5000 is too
                    // small, the second reaches 13000, giving an offset of 7000 - (13000 - 8000) =
                    // 2000 ms into the second part.
                    if (time <= partDurationSum) {
                        if (!sourceChanged && currentAudioPart == ap) {
                            if (audioNeedsSync) {
                                long partOffset = Math.round(time - (partDurationSum - currentAudioPart.getLengthInTime()));
                                boolean changed = currentAudioPart.getAudioSource().seekIfNeeded(currentAudioPart.getStartTime() + partOffset);
                                if (currentAudioPart.getAudioSource().getVolume() != timeline.getMusicVolume()) {
                                    currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                                    changed = true;
                                }
                                if (changed) {
                                    currentSource.configureAudioFilters();
                                }
                                audioNeedsSync = false;
                            }
                            // Volumes already match, so no filter rebuild is needed.
                            if (currentSource.getAudioVolume() == timeline.getVideoVolume() &&
                                    currentAudioPart.getAudioSource().getVolume() == timeline.getMusicVolume()) {
                                return true;
                            }
                            currentSource.setAudioVolume(timeline.getVideoVolume());
                            currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                            currentSource.configureAudioFilters();
                            return true;
                        } else {
                            currentAudioPart = ap;
                            long partOffset = Math.round(time - (partDurationSum - currentAudioPart.getLengthInTime()));
                            long sourceTime = currentAudioPart.getStartTime() + partOffset;
                            // An image source gets seekIfNeeded while other sources get seekTo.
                            if (currentSource instanceof ImageVideoSource) {
                                currentAudioPart.getAudioSource().seekIfNeeded(sourceTime);
                            } else {
                                currentAudioPart.getAudioSource().seekTo(sourceTime);
                            }

                            currentAudioPart.getAudioSource().setVolume(timeline.getMusicVolume());
                            currentSource.setAudioSource(currentAudioPart.getAudioSource());
                            currentSource.setAudioVolume(timeline.getVideoVolume());

                            currentSource.configureAudioFilters();

                            // Both flags are cleared because the new part has just been attached
                            // and positioned.
                            sourceChanged = false;
                            audioNeedsSync = false;
                            return true;
                        }
                    }
                }
            }
            return true;

        }

        /**
         * The outer loop sleeps one frame time; the inner loop runs while running is true and does
         * its work only while the inherited paused flag is true, otherwise it goes back to the
         * outer sleep. When running turns false the inner loop ends and run returns.
         */
        @Override
        public void run() {
            super.run();
            long threadSleepTime = baseTime;
            outer:
            while (true) {
                sleepFor(threadSleepTime);
                while (running) {
                    if (!paused) {
                        threadSleepTime = baseTime;
                        continue outer;
                    }
                    // Shared position written by the video thread, rounded to whole milliseconds.
                    long time = Math.round(playbackTime);
                    if (currentSource != null) {
                        boolean hasAudio;
                        if (timeline.isKeepAspectRatio())
                            hasAudio = syncAudio(time);
                        else
                            hasAudio = playAudioAt(time);
                        // With no music for this time the music source is detached (the
                        // AudioSource2 cast picks that overload), the video volume is restored,
                        // and the last music part is rewound and forgotten so a later music start
                        // reattaches it.
                        if (!hasAudio) {
                            if (currentSource.getCurrentSource() != null) {
                                currentSource.setAudioSource((AudioSource2)null);
                                currentSource.setAudioVolume(timeline.getVideoVolume());
                                currentSource.configureAudioFilters();
                            } else if (currentSource.getAudioVolume() != timeline.getVideoVolume()) {
                                currentSource.setAudioVolume(timeline.getVideoVolume());
                                currentSource.configureAudioFilters();
                            }
                            if (currentAudioPart != null) {
                                currentAudioPart.getAudioSource().seekIfNeeded(currentAudioPart.getStartTime());
                                currentAudioPart = null;
                            }
                        }
                        try {
                            // paused is read again so no audio is decoded once the flag has gone
                            // false during the work above.
                            if (paused == false) {
                                continue;
                            }
                            // Applies the part's play speed when it differs from what
                            // getAudioSpeed() reports.
                            if (currentPart.getPlaySpeedMultiple() != currentSource.getAudioSpeed()) {
                                currentSource.setAudioSpeed(currentPart.getPlaySpeedMultiple());
                                currentSource.configureAudioFilters();
                            }
                            // e.g. playbackTime 5000 with audioPosition 5250 decodes more; with
                            // 5400 it waits 10 ms.
                            if (audioPosition <= time + 300) {
                                double duration = 0;
                                // With a grabber, the video source's mixed output is decoded and
                                // the attached music source advanced by the same duration;
                                // otherwise the music source is decoded directly.
                                if (currentSource.getAudioGrabber() != null) {
                                    duration = decodeAudio(currentSource);
                                    if (currentAudioPart != null) {
                                        if (currentAudioPart.getAudioSource() != null) {
                                            currentAudioPart.getAudioSource().advancePosition(duration);
                                        }
                                    }
                                } else {
                                    if (currentAudioPart != null) {
                                        duration = decodeAudio(currentAudioPart.getAudioSource());
                                    }
                                }
                                audioPosition += duration;
                            } else {
                                Thread.sleep(10);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
        }

        /**
         * Reads chunks of 1024 until readAudio returns null or the fifo flag is 1, 3 or -1,
         * writing each to the device. Each chunk adds its sample count * (1000000 / rate) / 1000
         * milliseconds, e.g. 1024 samples at 44100 Hz add about 23.2 ms; the total advances
         * audioPosition.
         */
        private double decodeAudio(AudioSource audioSource) {
            double duration = 0;
            int status;
            do {
                byte[] buffer = audioSource.readAudio(1024);
                if (buffer == null) {
                    break;
                }
                audioOutput.write(buffer);

                duration += audioSource.getReadFifoSampleSize() * (1000000.0 / audioSource.getAudioSampleRate()) / 1000.0;
                status = audioSource.getReadSampleFifoFlag();
            } while (status != 3 && status != 1 && status != -1);
            return duration;
        }
    }

    /**
     * Plays the parts in order, handles head transitions, seeks and scrubbing, and paces frames
     * against the wall clock.
     */
    class VideoThread extends ControlledThread {
        /**
         * lastFrameTime is when pacing last restarted and frameDebt the frame time played since
         * then; elapsed time minus frameDebt is the lag.
         */
        private long lastFrameTime = 0;
        private double frameDebt = 0;
        final MultiPartPlayer player = MultiPartPlayer.this;

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
            super.run();
            // Returns at once when stopRunning came before start.
            if (timeline == null || !running) {
                return;
            }
            // Resets playback to the timeline's start before the first part.
            mainHandler.post(new PrepareTask(this));
            audioNeedsSync = true;
            index = 0;
            playbackTime = 0;
            partOffsetTime = 0;
            audioPosition = 0;
            // The audio thread is started from here, after the shared positions have been reset.
            if (audioThread != null && !audioThread.isRunning()) {
                try {
                    audioThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // i is also rewritten by seeks, scrubbing and transitions, which moves playback to
            // another part.
            for (int i = 0; running  && i < timeline.getVideoPartCount(); i++) {
                VideoPart oldPart = currentPart;
                // A transition rewind on the first part leaves i at -1 after the loop increment,
                // so it is clamped to 0.
                if (i < 0) {
                    i = 0;
                }
                currentPart = timeline.getVideoPart(i);
                if (i > 0) {
                    VideoPart videoPart = timeline.getVideoPart(i - 1);
                    // A part with a head transition makes the previous part pending, and that
                    // part's end transition is reported to a TransitionListener.
                    if (currentPart.getHeadTransition() != null && pendingPart == null) {
                        pendingPart = videoPart;
                        VideoTransition transition = videoPart.getEndTransition();
                        if (transition != null) {
                            if (partChangeListener instanceof TransitionListener) {
                                ((TransitionListener)partChangeListener).startTransition(transition, pendingPart);
                            }
                        }
                    }
                }
                // A new source is installed; the same source with more than 5 frames between the
                // previous part's end and this part's start is reseeked, e.g. end 450 and start
                // 452 keep decoding while start 600 seeks; otherwise only pacing restarts.
                if (currentSource != currentPart.getVideoSource()) {
                    setSourceSync(currentPart.getVideoSource());
                } else if (Math.abs(oldPart.getEndFrameIndex() - currentPart.getStartFrameIndex()) > 5) {
                    setIndex(0);
                } else if (videoThread != null) {
                    videoThread.lastFrameTime = System.currentTimeMillis();
                    videoThread.frameDebt = 0;
                }
                updateTimings();
                if (partChangeListener != null) {
                    // The listener gets the previous part, null for the first, and the new part.
                    partChangeListener.onChange(i != 0 ? timeline.getVideoPart(i - 1) : null, currentPart);
                }
                lastFrameTime = System.currentTimeMillis();

                index = 0;
                // && binds tighter than ||, so an active seek queue keeps this loop going even
                // after running is cleared. The running checks in the scrub branch return then.
                while (running && (index < currentPart.getFrameLength())  || (seekEnabled && seekQueueActive)) {

                    // Scrub branch: takes the newest queued frame and walks the parts subtracting
                    // their frame lengths to find the one containing it; the last part catches any
                    // overshoot, clamped to its final frame. e.g. parts of 100 and 200 frames:
                    // target 150 gives part 1 at index 50, target 400 gives part 1 at 199.
                    if (seekEnabled && seekQueueActive) {
                        boolean found = false;
                        int targetFrame = 0;
                        synchronized (seekQueue) {
                            if (!seekQueue.isEmpty()) {
                                targetFrame = seekQueue.removeFirst();
                                found = true;
                                if (!seekQueue.isEmpty())
                                    seekQueue.clear();
                            }
                        }
                        if (found) {
                            // seekFrame keeps the timeline-wide target, so when scrubbing ends the
                            // seekPending branch settles on the last scrubbed frame through
                            // locateSeekPart.
                            seekPending = true;
                            seekFrame = targetFrame;
                            partOffsetTime = 0;
                            int verifyingPart = 0;
                            int framesBefore = 0;
                            while (verifyingPart < timeline.getVideoPartCount()) {
                                VideoPart part = timeline.getVideoPart(verifyingPart);
                                int partIndex = targetFrame - framesBefore;

                                if (part.contains(part.getStartFrameIndex() + partIndex)
                                        || verifyingPart == timeline.getVideoPartCount() - 1) {
                                    currentPart = part;
                                    endPendingTransition();
                                    if (currentSource != currentPart.getVideoSource()) {
                                        setSource(currentPart.getVideoSource());
                                    }
                                    updateTimings();
                                    if (partChangeListener != null) {
                                        partChangeListener.onChange(
                                                i != 0 ? timeline.getVideoPart(i - 1) : null,
                                                currentPart
                                        );
                                    }
                                    i = verifyingPart;
                                    targetFrame = Math.min(partIndex, part.getFrameLength() - 1);
                                    break;
                                } else if (verifyingPart != timeline.getVideoPartCount() - 1) {
                                    framesBefore += part.getFrameLength();
                                    partOffsetTime += part.getLengthInTime();
                                }
                                verifyingPart++;
                            }
                            if (!running)
                                return;
                            // Only the video is seeked here; audio and pacing are settled later by
                            // locateSeekPart.
                            currentSource.seekVideo(currentPart.getStartFrameIndex() + targetFrame);

                            index = targetFrame;
                            playbackTime = index * frameWaitTime + partOffsetTime;
                            if (framePlanes != null && framePlanes[0] != null && framePlanes[1] != null && framePlanes[2] != null) {
                                currentSource.pushVideoFrames(framePlanes);
                                notifyPlaneListeners(framePlanes);
                            }
                            if (partAnimator != null)
                                mainHandler.post(new SeekDoneTask(this));
                        }
                        // One scrub step per frame time.
                        sleepFor(baseTime);
                        if (!running)
                            return;
                        continue;
                    }
                    // While idle, pacing keeps restarting so the idle time is not counted as lag
                    // on resume.
                    if (!paused) {
                        sleepFor(baseTime);
                        lastFrameTime = System.currentTimeMillis();
                        frameDebt = 0;
                    } else if (seekPending) {
                        // The returned part index becomes the loop's part index.
                        i = locateSeekPart();
                    } else {
                        if (running) {
                            long timeNow = System.currentTimeMillis();
                            if (paused) {
                                if (handleTransition()) {
                                    // After the break, the offset is added and the loop increment
                                    // runs, so playback continues at the previous part where the
                                    // pending seek is processed.
                                    i -= 2;
                                    break;
                                }
                                if (null != currentPart) {
                                    if (currentPart.isUseAnimators()) {
                                        // Animators get the time into the part in milliseconds.
                                        currentPart.setCurrentPlayTime((long) (index * frameWaitTime));
                                        partAnimator.updatePartAnims(currentPart);
                                    }
                                }
                                boolean rendered = renderSource(currentSource);
                                playbackTime = index * frameWaitTime + partOffsetTime;
                                if (6 <= index && index <= 12 && resumePending) {
                                    resumePending = false;
                                    MultiPartPlayer.this.resume();
                                }
                                // A rendered frame posts progress and advances index and
                                // frameDebt; waitTime is the frame time left after rendering. Lag
                                // from delta shortens the wait, skips frames or lengthens the
                                // wait, e.g. wait 33.3 and debt 333 with 350 ms elapsed give delta
                                // 17, so the sleep is 17 ms shorter.
                                if (rendered) {
                                    final double frameTimeIndex = index * frameWaitTime;
                                    mainHandler.post(new PlaybackProgressTask(this, i, frameTimeIndex));
                                    index++;
                                    frameDebt += frameWaitTime;
                                    long waitTime = baseTime - System.currentTimeMillis() + timeNow;
                                    if (waitTime < 0) {
                                        waitTime = 0;
                                    }
                                    long delta = System.currentTimeMillis() - lastFrameTime - (long) frameDebt;
                                    if (delta > 0 && delta <= frameWaitTime) {
                                        waitTime -= delta;
                                        waitTime = waitTime < 0 ? 0 : waitTime;
                                    }
                                    else if (delta > frameWaitTime) {
                                        // Playback has fallen behind: skip frames to catch up
                                        int overlap = Math.round((float) (delta / frameWaitTime));
                                        // e.g. delta 87 at 33.3 ms rounds to overlap 3, and the
                                        // loop skips overlap + 2 = 5 frames.
                                        for (int j = 0; j <= overlap + 1; j++) {
                                            currentSource.playNextFrame();
                                            frameDebt += frameWaitTime;
                                            index += 1;
                                        }
                                        waitTime = 0;
                                    }
                                    else if (delta < 0) {
                                        waitTime = waitTime + Math.abs(delta);
                                    }
                                    if (waitTime != 0) {
                                        sleepFor(waitTime);
                                    }
                                } else {
                                    // A frame that was not rendered still advances, and setIndex
                                    // reseeks the source to match.
                                    index += 1;
                                    setIndex(index);
                                }

                                // After finish() the countdown of 5 reaches -1 on the sixth pass,
                                // which calls resume().
                                if (finishing) {
                                    finishCountdown --;
                                    if (finishCountdown < 0) {
                                        finishing = false;
                                        MultiPartPlayer.this.resume();
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                    }
                }
                // Adds the finished part's length before moving to the next part.
                partOffsetTime += currentPart.getLengthInTime();
            }
            // After the last part, or once stopped, posts DelayedStartTask after 200 ms and clears
            // running on both threads so the audio loop ends.
            mainHandler.postDelayed(new DelayedStartTask(this), 200);
            running = false;
            if (audioThread != null) {
                audioThread.running = false;
            }
        }

        /**
         * Only acts when a part is pending and the listener is a TransitionListener: reports the
         * pending part's end transition, resets its decoder even when it is the current source,
         * and clears it.
         */
        protected void endPendingTransition() {
            if (pendingPart != null && partChangeListener instanceof TransitionListener) {
                TransitionListener tl = (TransitionListener) partChangeListener;
                if (tl != null) {
                    tl.endTransition(pendingPart.getEndTransition());
                }
                MediaPlayerController pendingSource = pendingPart.getVideoSource();
                if (pendingSource instanceof VideoDecoder) {
                    ((VideoDecoder) pendingSource).resetCodec();
                }
                pendingPart = null;
            }
        }

        /**
         * Consumes seekPending: sums frame lengths and times of parts until one contains
         * seekFrame, installs or rebinds that part's source, converts seekFrame to a part index
         * and seeks there. e.g. parts of 100 and 200 frames with seekFrame 130 give part 1 at
         * index 30. With no matching part, index 0 is returned and currentPart stays as it was.
         */
        protected int locateSeekPart() {
            seekPending = false;
            audioNeedsSync = true;
            partOffsetTime = 0;
            int searchIndex = 0;
            int framesBefore = 0;
            while (true) {
                if (searchIndex >= timeline.getVideoPartCount()) {
                    searchIndex = 0;
                    break;
                }
                VideoPart part = timeline.getVideoPart(searchIndex);
                int partIndex = seekFrame - framesBefore;

                if (!part.contains(part.getStartFrameIndex() + partIndex)) {
                    framesBefore += part.getFrameLength();
                    partOffsetTime += part.getLengthInTime();
                    searchIndex++;
                    continue;
                }

                currentPart = part;
                endPendingTransition();
                MediaPlayerController newSource = part.getVideoSource();
                if (currentSource != newSource) {
                    setSourceSync(newSource);
                } else if (newSource instanceof VideoDecoder){
                    if (currentVideoSource != newSource) {
                        if (currentVideoSource != null) {
                            currentVideoSource.resetCodec();
                        }
                        currentVideoSource = (VideoDecoder) currentSource;
                        ((VideoDecoder)currentSource).setOutputSurface(surfaceTexture, surfaceId);
                    }
                }
                seekFrame = partIndex;
                if (partChangeListener != null) {
                    partChangeListener.onChange(searchIndex != 0 ? timeline.getVideoPart(searchIndex - 1) : null, currentPart);
                }
                break;
            }
            updateTimings();
            setIndex(seekFrame);
            seekFrame = 0;
            // playbackTime follows the new index so the audio thread lines up with the seek.
            playbackTime = index * frameWaitTime + partOffsetTime;
            // One frame time passes before rendering resumes.
            sleepFor(baseTime);
            return searchIndex;
        }
    }

    /**
     * Base for both workers: subclasses call super.run() first, which sets running unless
     * stopRunning already came, so a thread stopped before it started ends at once.
     */
    private class ControlledThread extends Thread {
        protected boolean running = false;
        private volatile boolean stopRequested = false;

        protected void sleepFor(long timeout) {
            // Non-positive timeouts return immediately; an interrupt is printed and the sleep ends
            // early.
            if (timeout <= 0)
                return;
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public boolean isRunning() {
            return running;
        }

        public void stopRunning() {
            stopRequested = true;
            running = false;
        }

        @Override
        public void run() {
            super.run();
            running = true;
            if (stopRequested)
                running = false;
        }
    }

    /**
     * Seeks to the start and arms a countdown after which the video thread calls resume().
     */
    public void finish() {
        seekByProgress(0);
        finishCountdown = 5;
        finishing = true;
    }

    /**
     * Reloads part 0 and reattaches the stored surface, which reinstalls part 0's source at index
     * 0.
     */
    public void refreshSurface() {
        currentPart = timeline.getVideoPart(0);
        if (null != currentPart) {
            attachSurface(surfaceId, surfaceTexture);
        }
    }

    public int getSourceWidth() {
        if (currentSource != null) {
            return currentSource.getVideoWidth();
        }
        return 0;
    }

    /**
     * Live arrays the video thread refills; a source change replaces them with new ones.
     */
    public byte[][] getPlanes() {
        return framePlanes;
    }

    public boolean isDrawEnabled() {
        return enabled;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSeekQueued() {
        return seekQueueActive;
    }

    /**
     * Index within the current part, not across the timeline.
     */
    public int getFrameIndex() {
        return index;
    }

    public VideoPart getCurrentPart() {
        return currentPart;
    }

    public MediaPlayerController getCurrentSource() {
        return currentSource;
    }

}
