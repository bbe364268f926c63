/*
 * Feeds an animated spotlight mask to a two-input GPU filter. Frames come from a webp asset
 * decoded by FrameSequenceHolder. Each frame is drawn over black, cropped around its center to the
 * aspect from VideoProject.getVideoScale, and set as the filter's bitmap. setPlayTime calls
 * refreshFrame, which draws and moves to the next frame only when intervalTime has passed.
 * updateFrame redraws on every call. releaseResources frees the sequence and bitmap, and after
 * that both drawing methods do nothing.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.milleds.FrameSequenceHolder;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class SpotlightFilterPart extends FilterPart {
    /**
     * lastFrameTime and frameIndex are shared by refreshFrame and updateFrame. They hold the time
     * of the last frame change and the index of the next frame to draw.
     */
    private long lastFrameTime;
    private int frameIndex;
    private FrameSequenceHolder frameSequence;
    private Bitmap currentBitmap;
    private GPUImageTwoInputFilter spotlightFilter;
    private long intervalTime;
    /**
     * Only setPlayTime checks this flag; updateFrame draws whether or not the part is paused.
     */
    private boolean paused = false;
    private VideoProject aspectSource;

    public SpotlightFilterPart(GPUFilterType filterType, long startTime, long endTime, VideoProject aspectSource) {
        super(filterType, startTime, endTime);
        createFilter();
        this.aspectSource = aspectSource;
        loadFrames();
    }

    /**
     * Field initializers run before the constructor body, so this path is already set when the
     * constructor calls loadFrames.
     */
    private String spotlightAssetPath = "filter/spotlight/spotlight.webp";

    private void loadFrames() {
        frameSequence = new FrameSequenceHolder(AppContextHolder.context, spotlightAssetPath);
        frameSequence.createFrameSequence();
    }

    public void createFilter() {
        spotlightFilter = new GPUImageSpotlightFilter();
    }

    private void refreshFrame(long playTime){
        if (frameSequence == null) {
            return;
        }
        // When play time jumps backward, the reference time moves back with it, so the interval is
        // measured from the new position.
        if (playTime - lastFrameTime < 0) {
            lastFrameTime = playTime;
        }
        // The comparison is strict. With intervalTime 40 and lastFrameTime 1000, playTime 1041
        // moves to the next frame but 1040 does not. With intervalTime left at 0, any forward step
        // moves to the next frame.
        if (playTime-lastFrameTime > intervalTime) {
            // The index wraps before drawing, so the step after the last frame draws frame 0.
            if (frameIndex >= frameSequence.getFrameCount()) {
                frameIndex = 0;
            }
            int width = frameSequence.getWidth();
            int height = frameSequence.getHeight();

            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.BLACK);
                frameSequence.getFrame(bitmap, frameIndex, frameIndex - 6);
                int bitWidth = bitmap.getWidth();
                int bitHeight = bitmap.getHeight();
                float videoScale = aspectSource.getVideoScale();
                int bw = bitWidth;
                int bh = bitHeight;
                // This crops around the center to the video's aspect. For a 400x400 frame,
                // videoScale 0.75 keeps 300x400 starting at x = 50, and videoScale 2 keeps 400x200
                // starting at y = 100.
                if (videoScale<=1) {
                    bw = (int) (bitWidth*videoScale);
                }else{
                    bh = (int) (bitHeight/videoScale);
                }
                currentBitmap = Bitmap.createBitmap(bitmap, (bitWidth-bw)/2, (bitHeight-bh)/2, bw, bh);
                // The full-size frame only serves as the source for the crop, so it is recycled
                // once the crop has been made.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    spotlightFilter.setBitmap(currentBitmap);
                }
            }
            lastFrameTime = playTime;
            frameIndex++;
        }
    }

    public void updateFrame(long playTime) {
        if (frameSequence == null) {
            return;
        }
        if (playTime-lastFrameTime < 0) {
            lastFrameTime = playTime;
        }
        // Frame drawn below is the one current before advancing the index.
        int drawIndex = frameIndex;
        // The index moves on only when the interval has passed, but the drawing below runs on
        // every call.
        if (playTime-lastFrameTime > intervalTime) {
            if (frameIndex >= frameSequence.getFrameCount()) {
                frameIndex = 0;
            }
            drawIndex = frameIndex;
            lastFrameTime = playTime;
            frameIndex = drawIndex + 1;
        }
        int width = frameSequence.getWidth();
        int height = frameSequence.getHeight();
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            frameSequence.getFrame(bitmap, drawIndex, drawIndex - 6);
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();
            float videoScale = aspectSource.getVideoScale();
            int bw = bitWidth;
            int bh = bitHeight;
            if (videoScale<=1) {
                bw = (int) (bitWidth*videoScale);
            }else{
                bh = (int) (bitHeight/videoScale);
            }
            currentBitmap = Bitmap.createBitmap(bitmap, (bitWidth-bw)/2, (bitHeight-bh)/2, bw, bh);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                spotlightFilter.setBitmap(currentBitmap);
            }
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Setting frameSequence to null afterwards makes refreshFrame and updateFrame return at once.
     */
    public void releaseResources() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        if (frameSequence != null) {
            frameSequence.release();
        }
        frameSequence = null;
        currentBitmap = null;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public GPUImageTwoInputFilter getFilter() {
        return spotlightFilter;
    }

    /**
     * The memento holds timing, type and interval only, with no frame or bitmap state.
     */
    @Override
    public SpotlightFilterPartMemento createMemento() {
        SpotlightFilterPartMemento memento = new SpotlightFilterPartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setLengthInTime(lengthInTime);
        memento.setFilterType(filterType);
        memento.setIntervalTime(intervalTime);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof SpotlightFilterPartMemento) {
            SpotlightFilterPartMemento flickerMemento = (SpotlightFilterPartMemento) memento;
            this.startTime = flickerMemento.getStartTime();
            this.endTime = flickerMemento.getEndTime();
            this.lengthInTime = flickerMemento.getLengthInTime();
            this.filterType = flickerMemento.getFilterType();
            this.intervalTime = flickerMemento.getIntervalTime();
        }
    }

    @Override
    public void setPlayTime(long time) {
        // A paused part keeps its current bitmap and does not move to the next frame.
        if (paused) {
            return;
        }
        refreshFrame(time);
    }
}
