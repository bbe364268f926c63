package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder does not load on this
 * host. The frames are decoded in Java by Glide's GIF decoder. It keeps only the members this app
 * calls (frames by index, length, recycling); it is not a Drawable.
 */
public class GifDrawable {
    private final StandardGifDecoder decoder;
    private boolean recycled;

    public GifDrawable(String filePath) throws IOException {
        decoder = new StandardGifDecoder(new FreshBitmaps());
        int status = decoder.read(Files.readAllBytes(new File(filePath).toPath()));
        if (status != GifDecoder.STATUS_OK && status != GifDecoder.STATUS_PARTIAL_DECODE
                || decoder.getFrameCount() == 0) {
            throw new IOException("not a GIF: " + filePath);
        }
    }

    /** The length of one loop, in milliseconds. */
    public int getDuration() {
        int duration = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            duration += decoder.getDelay(i);
        }
        return duration;
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /**
     * A new bitmap of the whole picture at frame index, which the caller owns. GIF frames build on
     * the ones before, so the frames from the last one decoded (or from the first) are decoded in
     * turn.
     */
    public synchronized Bitmap seekToFrameAndGet(int index) {
        if (recycled || index < 0 || index >= decoder.getFrameCount()) {
            return null;
        }
        if (index <= decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        Bitmap frame = null;
        while (decoder.getCurrentFrameIndex() < index) {
            if (frame != null) {
                frame.recycle();
            }
            decoder.advance();
            frame = decoder.getNextFrame();
        }
        return frame;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public synchronized void recycle() {
        recycled = true;
        decoder.clear();
    }

    /** Every frame gets its own bitmap, so the one handed out is never reused by the decoder. */
    private static class FreshBitmaps implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
        }

        @Override
        public void release(Bitmap bitmap) {
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
