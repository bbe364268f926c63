/*
 * Plays an animated frame sequence from assets as a square overlay centred on the canvas, looping
 * from the part's start time. Decoders are shared through the static `gifUseTable`, keyed by path;
 * each table lists the parts that use one `FrameSequenceHolder`. The constructor joins or creates
 * the table entry. `release` leaves it, and the holder is released and the entry dropped once no
 * part remains. `draw` maps elapsed time to a frame index and decodes into `frameBmp` only when
 * that index changes.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.milleds.FrameSequenceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class LoveFramePart extends FramePart {
    protected FrameSequenceHolder frameSequenceHolder;
    protected String gifPath;
    protected double waitGifFrameTime;
    protected int gifNumber;
    protected int gifCurrentIndex = -1;
    protected Context context;
    protected long gifDuration;
    protected static HashMap<String, GifUseTable> gifUseTable = new HashMap<String, GifUseTable>();

    public LoveFramePart(Context context) {
        // The default uses a fixed asset path and zero times and sizes.
        this(0, context, "frame/gif/15.webp", 0, 0, 0, 0);
    }

    public LoveFramePart(int phoneWidth, Context context, String gifPath, long startTime, long endTime, float addStickerOpWidth, float addStickerOpHeight) {
        super(phoneWidth, startTime, endTime, addStickerOpWidth, addStickerOpHeight);

        GifUseTable useTable = gifUseTable.get(gifPath);
        this.context = context;
        this.gifPath = gifPath;

        // There are three cases: with no entry a new holder and table are made; with an empty
        // table a fresh holder built on the app-wide context is put in it; otherwise this part
        // reuses the existing holder.
        if (useTable == null) {
            frameSequenceHolder = new FrameSequenceHolder(context, gifPath);
            frameSequenceHolder.createFrameSequence();
            useTable = new GifUseTable(frameSequenceHolder);
            useTable.addUsePart(this);
            gifUseTable.put(gifPath, useTable);
        } else {
            if (useTable.size() == 0) {
                frameSequenceHolder = new FrameSequenceHolder(AppContextHolder.context, gifPath);
                frameSequenceHolder.createFrameSequence();
                useTable.setFrameSequenceHolder(frameSequenceHolder);
                useTable.addUsePart(this);
            } else {
                useTable.addUsePart(this);
                this.frameSequenceHolder = useTable.getFrameSequenceHolder();
            }
        }
        if (frameSequenceHolder != null) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            gifNumber = frameSequenceHolder.getFrameCount();
            // `gifDuration` is rounded first, and the per-frame wait is then recomputed with
            // whole-number division: a wait of 33.3 over 30 frames gives 999, then 999 / 30 = 33;
            // a frame count of 0 throws here.
            double allTime = waitGifFrameTime * gifNumber;
            gifDuration = Math.round(allTime);
            waitGifFrameTime = gifDuration / gifNumber;
            frameBmp = Bitmap.createBitmap((int) (float) frameSequenceHolder.getWidth(), (int) (float) frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public FramePart copy() {
        // Copying the path still hits the same table entry, since `HashMap` matches keys by
        // equality.
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if (startTime <= currentTime && currentTime <= endTime) {
        } else {
            return;
        }

        long minus = currentTime - startTime;
        // With a wait of 33 and 1000 elapsed, 1000 / 33 = 30, and 30 % 30 = 0, so the animation
        // loops back to its first frame.
        int playIndx = ((int) (minus / Math.round((waitGifFrameTime)))) % (gifNumber);

        if (frameSequenceHolder == null)
            return;

        if (playIndx != gifCurrentIndex) {
            gifCurrentIndex = playIndx;
            // The bitmap is cleared before decoding, so pixels from the previous frame don't show
            // through transparent areas.
            Canvas c = new Canvas(frameBmp);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex, gifCurrentIndex - 3);
        }
        if (frameBmp == null || frameBmp.isRecycled()) {
            return;
        }
        float scaleW;
        // Both sides take the shorter canvas side, so the overlay is square: on a 1080 × 1920
        // canvas it is 1080 × 1080 with a top offset of 420.
        if(canvas.getWidth() < canvas.getHeight()) {
            scaleW = canvas.getWidth();
        }else{
            scaleW = canvas.getHeight();
        }
        float scaleH;
        if(canvas.getWidth() < canvas.getHeight()) {
            scaleH = canvas.getWidth();
        }else{
            scaleH = canvas.getHeight();
        }
        float left = (canvas.getWidth() - scaleW) / 2;
        float top = (canvas.getHeight() - scaleH ) / 2;

        Rect rect = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
        RectF rectF = new RectF(left, top, left + scaleW, top + scaleH);
        canvas.drawBitmap(frameBmp, rect, rectF, mPaint);
    }

    public String getGifPath() {
        return gifPath;
    }
    @Override
    public int hashCode() {
        return gifPath.hashCode();
    }

    @Override
    public void release() {
        super.release();
        GifUseTable useTable = gifUseTable.get(gifPath);
        if (useTable != null) {
            // When this was the last part using the path, the map entry is dropped and the shared
            // decoder is released.
            if (useTable.delUsePart(this) == 0) {
                gifUseTable.remove(gifPath);
                useTable.release();
            }
        }
        frameSequenceHolder = null;
    }

    /**
     * An inner class holding one decoder plus the parts currently using it, which acts as a
     * reference count.
     */
    public class GifUseTable {
        private FrameSequenceHolder holder;

        public GifUseTable(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        private List<LoveFramePart> useList = new ArrayList<LoveFramePart>();

        public void addUsePart(LoveFramePart lfPart) {
            useList.add(lfPart);
        }

        public int delUsePart(LoveFramePart lfPart) {
            useList.remove(lfPart);
            return useList.size();
        }

        public int size() {
            return useList.size();
        }

        public void release() {
            if (holder != null)
                holder.release();
            holder = null;
        }

        public FrameSequenceHolder getFrameSequenceHolder() {
            return holder;
        }

        public void setFrameSequenceHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }
    }
}
