package android.support.milleds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the animated-WebP frame decoder wrapper, whose native decoder does not load on
 * this host. It reads the WebP container itself: each ANMF frame's image chunks are wrapped as a
 * still WebP and decoded by BitmapFactory, then laid over the frames before it by the frame's
 * offset, blending and disposal. A file that is not an animated WebP is one frame.
 * The path is a file when it starts with "/", else an asset.
 */
public class FrameSequenceHolder {
    /** The frame time used for a frame that gives none (browsers do the same). */
    private static final int DEFAULT_FRAME_MS = 100;

    private final Context context;
    private final String path;
    private final List<Frame> frames = new ArrayList<>();
    private int width;
    private int height;
    private Bitmap composed;
    private int composedIndex = -1;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** Reads and checks the file; false when it can't be read or its first frame not decoded. */
    public synchronized boolean createFrameSequence() {
        try {
            byte[] data = read();
            frames.clear();
            if (!parseAnimatedWebp(data)) {
                frames.add(new Frame(data, 0, 0, 0, 0, 0, true, false));
            }
            Bitmap first = frames.get(0).decode();
            if (first == null) {
                frames.clear();
                return false;
            }
            if (width == 0) {
                width = first.getWidth();
                height = first.getHeight();
            }
            first.recycle();
            composed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            composedIndex = -1;
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            frames.clear();
            return false;
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** The mean frame time in milliseconds. */
    public double getWaitGifFrameTime() {
        if (frames.isEmpty()) {
            return 0;
        }
        double total = 0;
        for (Frame frame : frames) {
            total += frame.duration;
        }
        return total / frames.size();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Draws the whole picture at frame index over what dst holds. */
    public void getFrame(Bitmap dst, int index) {
        getFrame(dst, index, index - 1);
    }

    /**
     * Draws the whole picture at frame index over what dst holds. The frames are laid in turn from
     * the last one drawn (or from the first), so previousIndex is only a hint and not needed.
     */
    public synchronized void getFrame(Bitmap dst, int index, int previousIndex) {
        if (composed == null || dst == null || dst.isRecycled() || index < 0 || index >= frames.size()) {
            return;
        }
        Canvas canvas = new Canvas(composed);
        if (index < composedIndex) {
            composed.eraseColor(Color.TRANSPARENT);
            composedIndex = -1;
        }
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        while (composedIndex < index) {
            if (composedIndex >= 0 && frames.get(composedIndex).disposeToBackground) {
                frames.get(composedIndex).clearArea(canvas, clear);
            }
            composedIndex++;
            Frame frame = frames.get(composedIndex);
            Bitmap bitmap = frame.decode();
            if (bitmap != null) {
                if (!frame.blend) {
                    frame.clearArea(canvas, clear);
                }
                canvas.drawBitmap(bitmap, frame.x, frame.y, null);
                bitmap.recycle();
            }
        }
        new Canvas(dst).drawBitmap(composed, 0, 0, null);
    }

    public synchronized void release() {
        frames.clear();
        if (composed != null) {
            composed.recycle();
        }
        composed = null;
        composedIndex = -1;
    }

    private byte[] read() throws IOException {
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Fills frames from a RIFF WEBP container with ANMF chunks; false for anything else. */
    private boolean parseAnimatedWebp(byte[] d) {
        if (d.length < 12 || !fourCC(d, 0, "RIFF") || !fourCC(d, 8, "WEBP")) {
            return false;
        }
        for (int pos = 12; pos + 8 <= d.length; pos += 8 + padded(le32(d, pos + 4))) {
            int size = le32(d, pos + 4);
            int payload = pos + 8;
            if (fourCC(d, pos, "VP8X") && size >= 10) {
                width = le24(d, payload + 4) + 1;
                height = le24(d, payload + 7) + 1;
            } else if (fourCC(d, pos, "ANMF") && size >= 16) {
                int w = le24(d, payload + 6) + 1;
                int h = le24(d, payload + 9) + 1;
                int flags = d[payload + 15];
                frames.add(new Frame(stillWebp(d, payload + 16, payload + size, w, h),
                        le24(d, payload) * 2, le24(d, payload + 3) * 2, w, h,
                        le24(d, payload + 12), (flags & 2) == 0, (flags & 1) != 0));
            }
        }
        return !frames.isEmpty() && width > 0;
    }

    /** A still WebP file holding the image chunks of one frame (with a VP8X header for alpha). */
    private static byte[] stillWebp(byte[] d, int from, int to, int w, int h) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean alpha = false;
        for (int pos = from; pos + 8 <= to; pos += 8 + padded(le32(d, pos + 4))) {
            if (fourCC(d, pos, "ALPH") || fourCC(d, pos, "VP8 ") || fourCC(d, pos, "VP8L")) {
                alpha |= fourCC(d, pos, "ALPH");
                body.write(d, pos, Math.min(8 + padded(le32(d, pos + 4)), d.length - pos));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int riffSize = 4 + (alpha ? 18 : 0) + body.size();
        out.write(new byte[]{'R', 'I', 'F', 'F'}, 0, 4);
        writeLe(out, riffSize, 4);
        out.write(new byte[]{'W', 'E', 'B', 'P'}, 0, 4);
        if (alpha) {
            out.write(new byte[]{'V', 'P', '8', 'X'}, 0, 4);
            writeLe(out, 10, 4);
            writeLe(out, 0x10, 4);
            writeLe(out, w - 1, 3);
            writeLe(out, h - 1, 3);
        }
        byte[] chunks = body.toByteArray();
        out.write(chunks, 0, chunks.length);
        return out.toByteArray();
    }

    private static boolean fourCC(byte[] d, int pos, String tag) {
        for (int i = 0; i < 4; i++) {
            if (d[pos + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static int padded(int size) {
        return size + (size & 1);
    }

    private static int le24(byte[] d, int pos) {
        return (d[pos] & 0xff) | (d[pos + 1] & 0xff) << 8 | (d[pos + 2] & 0xff) << 16;
    }

    private static int le32(byte[] d, int pos) {
        return le24(d, pos) | (d[pos + 3] & 0xff) << 24;
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }

    private static class Frame {
        final byte[] data;
        final int x;
        final int y;
        final int w;
        final int h;
        final int duration;
        final boolean blend;
        final boolean disposeToBackground;

        Frame(byte[] data, int x, int y, int w, int h, int duration, boolean blend, boolean disposeToBackground) {
            this.data = data;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.duration = duration > 0 ? duration : DEFAULT_FRAME_MS;
            this.blend = blend;
            this.disposeToBackground = disposeToBackground;
        }

        Bitmap decode() {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        void clearArea(Canvas canvas, Paint clear) {
            canvas.drawRect(x, y, x + w, y + h, clear);
        }
    }
}
