package nobo.svideop.videotracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Takes the timeline thumbnails of the video parts. A position counts 5-second slots of a source
 * file. The frames are decoded one at a time on a worker thread, each source through its own
 * grabber so playback is not disturbed, and turned into a thumbnail of one timeline cell when
 * the frame cache loads them.
 */
public class BitmapPool {

    private static final long SLOT_TIME = 5000;
    private static BitmapPool instance;

    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Map<String, VideoGrabber> grabbers = new HashMap<>();
    private Set<String> capturing = new HashSet<>();
    private int generation;
    /**
     * Held while a grabber decodes, apart from the instance lock the main thread takes.
     */
    private final Object grabLock = new Object();

    public interface LoadCallback2 {
        Bitmap loadBitmap();
    }

    public interface CaptureCallback {
        void onCapture(FrameInfo frameInfo);
    }

    public static BitmapPool getInstance() {
        if (instance == null) {
            instance = new BitmapPool();
        }
        return instance;
    }

    /**
     * Width and height of one thumbnail: the height of the video row.
     */
    public int getCaptureSize() {
        return TracksConfig.getRowHeight();
    }

    /**
     * Decodes the frame at position * 5 s of the part's source and hands it to the callback on the
     * worker thread. A request for a slot still being decoded is dropped.
     */
    public void captureFrame(VideoPart part, final int position, final CaptureCallback callback) {
        final String path = part.getVideoSource().getPath();
        final String key = path + "#" + position;
        final int requestGeneration;
        synchronized (this) {
            if (path == null || !capturing.add(key)) {
                return;
            }
            requestGeneration = generation;
        }
        executor.execute(() -> {
            FrameInfo frameInfo = null;
            synchronized (grabLock) {
                if (requestGeneration == getGeneration()) {
                    frameInfo = grab(path, position);
                }
            }
            if (frameInfo != null) {
                callback.onCapture(frameInfo);
            }
            synchronized (BitmapPool.this) {
                capturing.remove(key);
            }
        });
    }

    private synchronized int getGeneration() {
        return generation;
    }

    private FrameInfo grab(String path, int position) {
        VideoGrabber grabber = grabbers.get(path);
        if (grabber == null) {
            grabber = new VideoGrabber(path);
            grabber.start();
            grabbers.put(path, grabber);
        }
        int width = grabber.getImageWidth();
        int height = grabber.getImageHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int frameNumber = (int) Math.round(position * SLOT_TIME / 1000d * grabber.getFrameRate());
        frameNumber = Math.max(0, Math.min(frameNumber, grabber.getLengthInFrames() - 1));
        byte[] pixels = new byte[width * height * 2];
        grabber.setFrameNumber(frameNumber);
        grabber.readFrame(pixels);
        return new FrameInfo(path, position, pixels, width, height, grabber.getVideoRotate(), getCaptureSize());
    }

    /**
     * A thumbnail dropped from the frame cache. It is recycled under its own lock, which the
     * track drawing also takes.
     */
    public void releaseBitmap(Bitmap bitmap) {
        synchronized (bitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Drops the requests not yet decoded and closes the grabbers.
     */
    public void clear() {
        synchronized (this) {
            generation++;
            capturing.clear();
        }
        executor.execute(() -> {
            synchronized (grabLock) {
                for (VideoGrabber grabber : grabbers.values()) {
                    grabber.release();
                }
                grabbers.clear();
            }
        });
    }

    /**
     * A decoded frame (RGB565, as stored in the file) of one slot. Loading it draws it centred,
     * cropped and turned upright into a square thumbnail.
     */
    public static class FrameInfo implements LoadCallback2 {
        private final String videoPath;
        private final int position;
        private final byte[] pixels;
        private final int width;
        private final int height;
        private final int rotate;
        private final int size;

        FrameInfo(String videoPath, int position, byte[] pixels, int width, int height, int rotate, int size) {
            this.videoPath = videoPath;
            this.position = position;
            this.pixels = pixels;
            this.width = width;
            this.height = height;
            this.rotate = rotate;
            this.size = size;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public Bitmap loadBitmap() {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            frame.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            boolean turned = rotate == 90 || rotate == 270;
            float shownWidth = turned ? height : width;
            float shownHeight = turned ? width : height;
            float scale = size / Math.min(shownWidth, shownHeight);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-width / 2f, -height / 2f);
            matrix.postRotate(rotate);
            matrix.postScale(scale, scale);
            matrix.postTranslate(size / 2f, size / 2f);
            Bitmap thumb = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            new Canvas(thumb).drawBitmap(frame, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            frame.recycle();
            return thumb;
        }
    }
}
