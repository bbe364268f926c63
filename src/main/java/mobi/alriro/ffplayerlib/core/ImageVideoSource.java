package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * A still picture played as a video without sound: every frame is the picture. The picture is
 * decoded when a frame is first asked for (at most MAX_SIDE px on its long side, even sizes) and
 * dropped again by release().
 */
public class ImageVideoSource extends MediaPlayerController {

    private static final int MAX_SIDE = 1280;
    private static final float FRAME_RATE = 25;

    private byte[][] yuvFrame;
    private byte[] rgbFrame;

    @Override
    public void setPath(String path) {
        this.path = path;
        release();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        videoWidth = options.outWidth / sample & ~1;
        videoHeight = options.outHeight / sample & ~1;
        videoRotate = 0;
        frameRate = FRAME_RATE;
        frameDurationMs = frameStepMs = 1000.0 / FRAME_RATE;
        rate = videoHeight > 0 ? videoWidth / (float) videoHeight : 1;
        prepared = videoWidth > 0 && videoHeight > 0;
    }

    /** The largest power of two that keeps both sides at least the wanted size. */
    private static int sampleSize(int width, int height, int wantWidth, int wantHeight) {
        int sample = 1;
        while (width / (sample * 2) >= wantWidth && height / (sample * 2) >= wantHeight) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    public int getFrameCount() {
        return prepared ? Integer.MAX_VALUE : -1;
    }

    @Override
    public int getAudioFrameCount() {
        return -1;
    }

    @Override
    public int getLineSizeWidth() {
        return videoWidth;
    }

    @Override
    public synchronized boolean seekVideo(int frameIndex) {
        this.frameIndex = frameIndex;
        return false;
    }

    @Override
    public synchronized boolean seekAudio(int frameIndex) {
        return false;
    }

    /** Fills I420 planes with the picture, stride = width. */
    @Override
    public synchronized void pushVideoFrames(byte[][] data) {
        frameIndex++;
        if (data == null || !load()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            System.arraycopy(yuvFrame[i], 0, data[i], 0, Math.min(yuvFrame[i].length, data[i].length));
        }
    }

    /** Fills the buffer with the picture as RGB_565 pixels. */
    @Override
    public synchronized void pushVideoFrame(byte[] data) {
        frameIndex++;
        if (data == null || !load()) {
            return;
        }
        System.arraycopy(rgbFrame, 0, data, 0, Math.min(rgbFrame.length, data.length));
    }

    private boolean load() {
        if (yuvFrame != null) {
            return true;
        }
        if (!prepared) {
            return false;
        }
        Bitmap bitmap = decodeThumbnail(videoWidth, videoHeight);
        if (bitmap == null) {
            return false;
        }
        int w = videoWidth, h = videoHeight;
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        bitmap.recycle();
        byte[][] yuv = {new byte[w * h], new byte[w * h / 4], new byte[w * h / 4]};
        byte[] rgb = new byte[w * h * 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                yuv[0][y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = (y / 2) * (w / 2) + x / 2;
                    yuv[1][i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[2][i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
                int p = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                rgb[(y * w + x) * 2] = (byte) p;
                rgb[(y * w + x) * 2 + 1] = (byte) (p >> 8);
            }
        }
        yuvFrame = yuv;
        rgbFrame = rgb;
        return true;
    }

    /** The picture decoded to at least width x height (when it is that large), or null. */
    public Bitmap decodeThumbnail(int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, Math.max(width, 1), Math.max(height, 1));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public synchronized void release() {
        super.release();
        yuvFrame = null;
        rgbFrame = null;
    }
}
