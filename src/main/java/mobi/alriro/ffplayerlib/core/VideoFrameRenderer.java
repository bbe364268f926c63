/*
 * Abstract base for recorders that render video frames. It draws timeline overlays at currentTime,
 * picks the GPU filter active at that time through a lazily created FilterPartHandler, and filters
 * bitmaps on a one-shot worker thread. applyFilterChain and applyBlend share workerThread and
 * filteredBitmap with the two task classes: the caller starts the thread while holding its
 * monitor, waits up to 3 seconds, and falls back to the input if no result arrives. updateFilter
 * picks the filter the same way but hands it to the player.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.player.ShowVideoHandler;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.warp.KeyframeFilterPart;

import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import nobo.svideop.lib.filter.gpu.effect.FilterTimeChangeListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public abstract class VideoFrameRenderer implements VideoRecorder {
    /**
     * Timeline position, truncated to long for every part lookup and draw call.
     */
    protected double currentTime = 0.0D;
    protected VideoProject timeline;
    protected ShowVideoHandler player;
    protected GPUImageFilterGroup filterGroup;
    protected GPUImageFilter filter;
    protected FilterPartHandler filterPartHandler;
    protected int viewWidth;
    protected int viewHeight;
    protected Bitmap overlayBitmap;
    protected Bitmap blendBitmap;
    protected GPUImageAddMatBlendFilter blendFilter;
    /**
     * Replaced on each filtering call; its monitor is the lock that the caller waits on and the
     * worker task notifies.
     */
    Thread workerThread;
    /**
     * Result slot written by the worker task and reset to null before each run.
     */
    Bitmap filteredBitmap;
    FilterPart currentFilterPart;
    /**
     * Reused by drawBitmapFit on every call instead of allocating rectangles per frame.
     */
    private Rect fitSrcRect = new Rect();
    private RectF fitDestRect = new RectF();

    protected void drawOverlays(Canvas canvas) {
        // Antialiasing and bitmap filtering stay on for every layer below and are cleared at the
        // end. Layers are drawn as frame parts, touch animations, stickers, then the effect image,
        // so later layers cover earlier ones.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        List<Part> frameParts = timeline.getFrameParts();
        if (frameParts != null) {
            for (Part part : frameParts) {
                if (part instanceof FramePart && part.contains((long) currentTime)) {
                    ((FramePart) part).draw(canvas, (long) currentTime);
                }
            }
        }

        List<AbsTouchAnimPart> touchAnimParts = timeline.getTouchAnimParts();
        if (touchAnimParts != null) {
            for (AbsTouchAnimPart part : touchAnimParts) {
                if (part.contains((long) currentTime)) {
                    part.onDraw(canvas, (long) currentTime);
                }
            }
        }

        List<VideoSticker> stickers = timeline.getVideoStickers();
        if (stickers != null) {
            for (VideoSticker sticker : stickers) {
                // Sticker visibility is inclusive at both ends and compares the untruncated time.
                if (sticker.getStartTime() <= currentTime && currentTime <= sticker.getEndTime()) {
                    sticker.drawInBitmapCanvas(canvas, (long) currentTime);
                }
            }
        }

        OverlayImage overlay = timeline.getEffectMode();
        if (overlay != null) {
            Bitmap recycledBitmap = overlay.getBitmap();
            if (recycledBitmap != null && !recycledBitmap.isRecycled()) {
                // The image is sized from the view width and its aspect ratio and anchored
                // bottom-right with margins; getHeightRatio scales the horizontal margin and
                // getOffsetRatio the vertical one. Example: view 1000x800, width ratio 0.2, aspect
                // 2 and both margin ratios 0.05 give a 200x100 box at left 750, top 660.
                float destWidth = viewWidth * overlay.getWidthRatio();
                float destHeight = destWidth / overlay.getAspectRatio();
                float left = viewWidth - destWidth - viewWidth * overlay.getHeightRatio();
                float top = viewHeight - destHeight - viewHeight * overlay.getOffsetRatio();
                canvas.drawBitmap(recycledBitmap, new Rect(0, 0, recycledBitmap.getWidth(), recycledBitmap.getHeight()), new RectF(left, top, destWidth + left, destHeight + top), null);
            }
        }

        canvas.setDrawFilter(null);
    }

    /**
     * Keeps the group for applyBlend and passes it on to the player when one is attached.
     */
    protected void setFilterGroup(GPUImageFilterGroup group) {
        filterGroup = group;
        if (this.player != null) {
            this.player.setFilterGroup(group);
        }
    }

    // Filters the bitmap on a worker thread, waiting up to three seconds for the result
    protected Bitmap applyFilterChain(Bitmap bitmap, boolean boo) {
        // Cleared first so a timeout cannot return a bitmap left from an earlier call.
        filteredBitmap = null;
        // The new thread's monitor is held before start, so the worker blocks until wait releases
        // it. The handler is created the first time the timeline has filter parts.
        synchronized (this.workerThread = new Thread(new BitmapFilterTask(this, bitmap))) {
            GPUImageFilter filt = null;

            if (filterPartHandler == null && timeline.getFilterPartCount() > 0) {
                filterPartHandler = new FilterPartHandler(timeline, AppContextHolder.context);
            }

            if (filterPartHandler != null) {
                filterPartHandler.setCanvasHeight(viewHeight);
            }

            if (filterPartHandler != null) {
                filterPartHandler.playTime((long) currentTime);
                FilterPart part = filterPartHandler.getNowFilterPart();
                if (part != null) {
                    boolean istimeDraw = false;
                    // If the handler's current filter is a group holding any
                    // FilterTimeChangeListener, that same instance is used. Otherwise a new filter
                    // is built for the part; a SpotlightFilterPart builds its own and updates it
                    // for currentTime.
                    if (filterPartHandler.getNowFilter() instanceof GPUImageFilterGroup) {
                        GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) filterPartHandler.getNowFilter();
                        for (GPUImageFilter filter : filterGroup.getFilters()) {
                            if (filter instanceof FilterTimeChangeListener) {
                                istimeDraw = true;
                                break;
                            }
                        }
                    }
                    if (istimeDraw){
                        filt = filterPartHandler.getNowFilter();
                    }else {
                        if (part instanceof SpotlightFilterPart) {
                            SpotlightFilterPart spotlightFilterPart = (SpotlightFilterPart) part;
                            spotlightFilterPart.createFilter();
                            spotlightFilterPart.updateFrame((long) currentTime);
                            filt = spotlightFilterPart.getFilter();
                        } else
                            filt = GPUFilterFactory.createFilterForType(AppContextHolder.context, part.getFilterType());
                    }

                    // BitmapFilterTask reads this field, so it must be set before start.
                    this.filter = filt;
                    this.workerThread.start();
                    try {
                        // wait releases the monitor and returns on the worker's notify or after 3
                        // seconds.
                        this.workerThread.wait(3000L);
                    } catch (InterruptedException exc) {
                        exc.printStackTrace();
                    }

                    // With no result the input is returned. With a result and boo true, the
                    // unrecycled input is recycled and only the filtered bitmap is returned.
                    if (this.filteredBitmap == null) {
                        this.filteredBitmap = bitmap;
                    } else if (boo && bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    return this.filteredBitmap;
                }
            }

            // With no handler or no active part the thread is never started and the input comes
            // back unchanged.
            return bitmap;
        }
    }

    /**
     * Chooses the filter the same way as applyFilterChain but hands it to the player instead of
     * filtering a bitmap.
     */
    protected void updateFilter() {
        if (this.filterPartHandler == null && this.timeline.getFilterPartCount() > 0)
            this.filterPartHandler = new FilterPartHandler(this.timeline, AppContextHolder.context);

        if (this.filterPartHandler != null)
            this.filterPartHandler.setCanvasHeight(this.viewHeight);

        if (this.filterPartHandler != null) {
            this.filterPartHandler.playTime((long) this.currentTime);
            FilterPart part = this.filterPartHandler.getNowFilterPart();
            // With no active part, the player receives whatever the filter field last held.
            if (part == null) {
                if (this.player == null)
                    return;
                this.player.setFilter(this.filter);
                return;
            }
            if (this.currentFilterPart == part)
                return;

            GPUImageFilter filter = null;
            if (part != null) {
                boolean istimeDraw = false;
                if(part instanceof KeyframeFilterPart){
                    ((KeyframeFilterPart)part).applyFlip(1);
                }
                if(this.filterPartHandler.getNowFilter() instanceof GPUImageFilterGroup){
                    GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) this.filterPartHandler.getNowFilter();
                    for(GPUImageFilter filter1: filterGroup.getFilters()){
                        if(filter1 instanceof FilterTimeChangeListener){
                            istimeDraw = true;
                            break;
                        }
                    }
                }
                if (istimeDraw){
                    filter = this.filterPartHandler.getNowFilter();
                }else {
                    if (part instanceof SpotlightFilterPart) {
                        SpotlightFilterPart spotlightFilterPart = (SpotlightFilterPart) part;
                        spotlightFilterPart.createFilter();
                        spotlightFilterPart.updateFrame((long) this.currentTime);
                        filter = spotlightFilterPart.getFilter();
                    } else
                        filter = GPUFilterFactory.createFilterForType(AppContextHolder.context, part.getFilterType());
                }
            }

            if (this.player == null)
                return;
            this.player.setFilter(filter);
        }
    }

    protected void drawBitmapFit(Canvas canvas, Bitmap bitmap) {
        // Center-crops the bitmap to the canvas aspect ratio and stretches that region over the
        // whole canvas.
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        float scaleCanvas = (float) canvas.getHeight() / canvas.getWidth();
        int width;
        int height;
        float scaleVideo = (float) bitmapH / bitmapW;
        // A bitmap proportionally taller than the canvas keeps its full width and loses top and
        // bottom; otherwise it keeps its full height and loses the sides. Example: 1920x1080 onto
        // a 1080x1080 canvas gives ratios 0.5625 and 1.0, so the crop is 1080x1080 starting at
        // source left 420.
        if (scaleVideo > scaleCanvas) {
            width = bitmapW;
            height = (int) (bitmapW * scaleCanvas);
        } else {
            width = (int) (bitmapH / scaleCanvas);
            height = bitmapH;
        }

        int fitLeft = (bitmapW - width) / 2;
        int fitTop = (bitmapH - height) / 2;
        this.fitSrcRect.set(fitLeft, fitTop, fitLeft + width, fitTop + height);
        this.fitDestRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(bitmap, this.fitSrcRect, this.fitDestRect, null);
    }

    protected Bitmap applyBlend(Bitmap newBitmap, boolean flag) {
        // Same handshake as applyFilterChain, run only when a filter group is set, through
        // RecyclingBitmapFilterTask.
        filteredBitmap = null;
        if (filterGroup != null) {
            if(blendFilter!= null){
                blendFilter.setBitmap(blendBitmap);
            }

            this.workerThread = new Thread(new RecyclingBitmapFilterTask(this, newBitmap));
            synchronized (workerThread) {
                workerThread.start();
                try {
                    workerThread.wait(3000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (filteredBitmap == null) {
                    filteredBitmap = newBitmap;
                } else if (flag && newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }

                return filteredBitmap;
            }
        }
        return newBitmap;
    }
}
