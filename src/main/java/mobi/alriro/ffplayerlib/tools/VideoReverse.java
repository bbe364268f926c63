/*
 * Base for reversing one video part. The constructor registers the part's time range and decoder
 * handles with native code. start() then sizes the output, computes timing and the progress total,
 * calls the subclass's prepareRecorder and runs ReverseRunnable on a new thread. The native
 * methods are synchronized on the instance, so calls to them from different threads never overlap,
 * except stopReleaseing, which is unsynchronized and can run during one of them. The subclass
 * supplies the feed methods, the end signal and recorder setup.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioSource2;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.filter.gpu.AsyncGpuFliterUtil;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.util.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * 视频逆播
 */

public abstract class VideoReverse implements VideoRecorder {
    protected VideoProject session;
    protected VideoPart videoPart;
    protected MusicTrackPart audioTrack;
    protected MediaPlayerController videoSource;
    protected CodingListener callback;
    protected ReverseType reverseType;
    protected boolean audioOnly = false;
    protected ReverseMode reverseMode = ReverseMode.REVERSE;

    protected long startTime, endTime;
    protected int outWidth, outHeight, srcWidth, srcHeight, viewWidth, viewHeight, outFrameRate, stride;


    protected long frameCount;
    protected long currentTime;

    /**
     * Presentation timestamps given to queued frames; subclasses advance them per frame.
     */
    protected long videoPts = 0, audioPts = 0;

    protected double frameDurationMs, videoFrameDurationMs;
    protected float speed = 1.0f;

    protected Handler handler = new Handler();

    public enum ReverseType {
        NONE, REVERSE, REVERSE_ORIGINAL, ORIGINAL_REVERSE,
    }

    public enum ReverseMode {
        NONE, REVERSE, ADD_MUSIC,
    }

    /**
     * The native calls depend on this order: the range is created first, then video is registered,
     * then audio.
     */
    public VideoReverse(VideoProject session, VideoPart videoPart, MusicTrackPart audioTrack) {
        this.session = session;
        this.reverseType = session.getReverseMode();
        this.reverseMode = session.getReverseType();
        this.videoPart = videoPart;

        videoSource = videoPart.getVideoSource();
        double clockTime = videoSource.getFrameDurationMs();
        // Frame indices become milliseconds through the source's frame duration. For example, with
        // 40 ms frames, indices 25 to 100 give 1000 to 4000.
        startTime = (long) (clockTime * videoPart.getStartFrameIndex());
        endTime = (long) (clockTime * videoPart.getEndFrameIndex());
        createVideoReverse(startTime, endTime);
        // 源视频加入解码
        prepareVideo(videoSource.getVideoGrabber().getNativeHandle());
        // A source audio frame count of -1 turns off audio reversal. audioOnly being true also
        // stops prepareRecorder from using the source's audio grabber.
        if (videoSource.getAudioFrameCount() == -1) {
            audioOnly = true;
            reverseMode = ReverseMode.NONE;
        }
        if (reverseMode == ReverseMode.NONE)
            audioOnly = true;
        // Audio speed is set and audio filters configured before the audio grabber handle goes to native code.
        if (reverseMode != ReverseMode.NONE) {
            videoSource.setAudioSpeed(videoPart.getPlaySpeedMultiple());
            videoSource.configureAudioFilters();
            // 解码音频加入音频队列
            prepareAudio(videoSource.getAudioGrabber().getHandle());
        }
        this.audioTrack = audioTrack;
    }

    /**
     * Scales the source so its reference side matches outWidth. When getVideoRotate() is non-zero
     * the height is the reference and the result is swapped. For example, outWidth 720 with a
     * 1280x720 source and getVideoRotate() 0 gives factor 0.5625 and 720x405, which becomes
     * 720x404.
     */
    private void computeOutputSize() {
        int dim = outWidth;
        int srcW = srcWidth;
        int srcH = srcHeight;
        if (videoSource.getVideoRotate() != 0) {
            srcW = srcH;
        }
        int targetSize = dim;
        Matrix matrix = new Matrix();
        float factor = targetSize / (float) srcW;
        matrix.postScale(factor, factor);
        float[] resultValues = new float[]{
                0,
                0,
                srcWidth,
                srcHeight};
        matrix.mapPoints(resultValues);
        if (videoSource.getVideoRotate() != 0) {
            viewWidth = (int) resultValues[3];
            viewHeight = (int) resultValues[2];
        } else {
            viewWidth = (int) resultValues[2];
            viewHeight = (int) resultValues[3];
        }

        // Sizes are rounded down to even numbers, so 405 becomes 404.
        if (viewWidth % 2 == 1) {
            viewWidth = viewWidth - 1;
        }
        if (viewHeight % 2 == 1) {
            viewHeight = viewHeight - 1;
        }
    }

    /**
     * The shared video source is released only when no part of the session still uses it, because
     * other parts may still be decoding from it.
     */
    final void releaseSources() {
        boolean needRelease = true;
        if (session != null && videoPart != null) {
            MediaPlayerController videoSource = videoPart.getVideoSource();
            for (VideoPart part : session.getVideoParts()) {
                if (videoSource == part.getVideoSource()) {
                    needRelease = false;
                    break;
                }
            }
            if (needRelease)
                videoSource.release();
        }

        // Only the first part of the music track is touched here.
        if (audioTrack != null) {
            AudioPart part = audioTrack.getParts().get(0);
            AudioSource2 audioSource = part.getAudioSource();
            audioSource.readChunk();
        }
    }

    /**
     * Renders the filter offscreen into a Bitmap of the given size. The filter and each filter in
     * a group get their rotation set first. The renderer and pixel buffer are always disposed of
     * in the finally block. Any Throwable gives null instead of a bitmap.
     */
    public Bitmap renderFilter(GPUImageFilter filter, int width, int height) {
        Bitmap resultBitmap = null;
        GPUImageRenderer renderer = null;
        PixelBuffer pixelBuffer = null;
        try {
            AsyncGpuFliterUtil.filterSetRotation(filter);
            if (filter instanceof GPUImageFilterGroup) {
                List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
                for (int i = 0; i < filters.size(); i++) {
                    GPUImageFilter myFilter = filters.get(i);
                    AsyncGpuFliterUtil.filterSetRotation(myFilter);

                }
            }
            renderer = new GPUImageRenderer(filter);
            // getVideoRotate() picks the rotation: 270 gives 270, 0 gives NORMAL with the last flag
            // set, and any other value gives 90.
            if (videoSource.getVideoRotate() == 270) {
                renderer.setRotation(Rotation.ROTATION_270, true, false);
            } else if (videoSource.getVideoRotate() == 0) {
                renderer.setRotation(Rotation.NORMAL, false, true);
            } else {
                renderer.setRotation(Rotation.ROTATION_90, true, false);
            }

            pixelBuffer = new PixelBuffer(width, height);

            pixelBuffer.setRenderer(renderer);

            // getBitmap runs the render, so the result is the filtered frame.
            resultBitmap = pixelBuffer.getBitmap();
        } catch (Throwable e) {
        } finally {
            try {
                if (renderer != null) {
                    renderer.deleteImage();
                }
                if (pixelBuffer != null) {
                    pixelBuffer.destroy();
                }
                // Returning from finally hands back the bitmap even after the cleanup runs.
                if (resultBitmap != null) {
                    return resultBitmap;
                }
            } catch (Throwable thr) {
            }
        }
        return null;
    }

    /**
     * 开始逆播
     */
    @Override
    public void start(CodingListener listener) {
        callback = listener;
        session.createOutputFile();

        // stride is the decoder's row width in bytes and can exceed srcWidth; the plane buffers
        // and texture upload depend on it.
        srcWidth = videoSource.getVideoWidth();
        srcHeight = videoSource.getVideoHeight();
        stride = videoSource.getLineSizeWidth();
        outWidth = srcWidth;
        outHeight = srcHeight;
        DpiLevel dpi = session.getDpiLevel();
        float rate = videoPart.getVideoSource().getRate();
        int size = dpi.size;
        // The side given by the DPI level is the shorter one, and the other side comes from the
        // rate. For example, size 480 with rate 1.78 gives a width of 854 and a height of 480.
        if (rate > 1.0f) {
            outWidth = (int) (size * rate);
            outHeight = size;
        } else {
            outWidth = size;
            outHeight = (int) (size / rate);
        }
        // Sides are rounded to the nearest multiple of 16. For example, 854 / 16 = 53.375, which
        // rounds to 53 and gives 848.
        if (outWidth % 16 > 0) {
            outWidth = Math.round(outWidth / 16.0f) * 16;
        }
        if (outHeight % 16 > 0) {
            outHeight = Math.round(outHeight / 16.0f) * 16;
        }
        // Adding 0.5 before the cast rounds to the nearest whole number, so 29.97 becomes 30.
        outFrameRate = (int) (videoSource.getFrameRate() + 0.5f);

        videoFrameDurationMs = videoSource.getFrameDurationMs();

        if (audioTrack != null) {
            AudioPart part = audioTrack.getParts().get(0);
            AudioSource2 audioSource = part.getAudioSource();
            int audioFrameCount = audioSource.getAudioFrameCount();
            // The duration of each audio frame is the source duration divided by the frame count,
            // then divided by 1000.
            frameDurationMs = audioSource.getDurationMs() / audioFrameCount;
            frameDurationMs /= 1000;
            // speed is the number of music audio frames per video frame, scaled by the ratio of
            // video duration to music duration.
            speed = (float) (audioFrameCount * (videoSource.getVideoDuration()
                    / ((double) audioSource.getDurationMs())) / videoSource.getFrameCount());
        } else if (reverseMode != ReverseMode.NONE && videoSource.getAudioFrameCount() != -1) {
            frameDurationMs = videoSource.getVideoDuration() / videoSource.getAudioFrameCount();
            frameDurationMs /= 1000;
            // Without music, speed is the source's audio frames per video frame. For example, 450
            // audio frames over 300 video frames gives 1.5.
            speed = (float) videoSource.getAudioFrameCount() / videoSource.getFrameCount();
        }

        // currentTime adds up the progress steps the feed methods count into frameCount: one per
        // video frame plus frameLength × speed audio steps. For example, frameLength 300 and speed
        // 1.5 give 750 for REVERSE. Every other type doubles both parts to 1500, but the music
        // sample count is never doubled.
        if (reverseType == ReverseType.REVERSE) {
            currentTime += videoPart.getFrameLength();
            switch (reverseMode) {
                case REVERSE:
                    currentTime += videoPart.getFrameLength() * speed;
                    break;
                case ADD_MUSIC:
                    currentTime += audioTrack.getSampleCount();
                    break;
                default:
                    break;
            }
        } else {
            currentTime += videoPart.getFrameLength() * 2;
            switch (reverseMode) {
                case REVERSE:
                    currentTime += videoPart.getFrameLength() * speed * 2;
                    break;
                case ADD_MUSIC:
                    currentTime += audioTrack.getSampleCount();
                    break;
                default:
                    break;
            }
        }

        // 自动调整大小
        computeOutputSize();
        // computeOutputSize must run before prepareRecorder so that viewWidth and viewHeight are
        // set before any frame is rendered.
        prepareRecorder();
        // 启动工作线程，开始工作
        startWorker();
    }

    protected synchronized native void createVideoReverse(long start, long end);

    protected synchronized native void prepareVideo(int trackIndex);

    protected synchronized native void prepareAudio(int trackIndex);

    protected synchronized native void deleteTempFiles();

    /**
     * 逆播视频
     */
    protected synchronized native int videoReverse();

    /**
     * 逆播音频
     */
    protected synchronized native int audioReverse();

    protected synchronized native int getOutReverseFrame(byte[][] planes);

    protected synchronized native byte[] getOutAudioReverse(int buffSize);

    protected synchronized native int getReadSampleFifoFlag();

    protected synchronized native int getReadFifoSampleSize();

    /**
     * This is not synchronized, so it does not wait for a native call that holds the instance
     * lock.
     */
    protected native void stopReleaseing();

    protected void notifyProgress() {
        if (callback != null)
            handler.post(new ProgressUpdater(this));
    }

    /**
     * The progress update is posted 3000 ms later instead of at once.
     */
    protected void notifyProgressDelayed() {
        if (callback != null)
            handler.postDelayed(new DelayedProgressUpdater(this), 3000);
    }

    /**
     * Tells the listener, on the handler's thread, that the job could not be written.
     */
    protected void notifyError() {
        if (callback != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
    }

    protected abstract void sendEndSignal();

    protected abstract void feedAudioFrames();

    protected abstract void feedVideoFrames();

    protected abstract void feedAudioReverse();

    protected abstract void feedReverseVideo();

    protected abstract void renderSourceFrames();

    protected abstract void prepareRecorder();

    protected void startWorker() {
        new Thread(new ReverseRunnable(this)).start();
    }
}
