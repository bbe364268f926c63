/*
 * Builds a horizontal RecyclerView strip of video thumbnails with one blank spacer view at each
 * end and thumbCount thumbnail cells between them. Binding a thumbnail cell queues work on a
 * single background thread. That work seeks the shared grabber to an evenly spaced frame of the
 * part, reads it into one reused RGB_565 bitmap, and draws it scaled and rotated into a new
 * bitmap. A half-size copy is then posted back to the handler's thread. Thumbnail building and
 * release() both lock on the adapter, because the grabber, pixel buffer and cached frame are
 * shared between them; once release() has run, every later build returns null.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.glitch.start.creator.application.IdController;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.image.bitmap.util.ImageViewRecycler;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.view.image.IgnoreRecycleImageView;

/**
 * 预览插件
 */
public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for the two spacer positions at either end of the strip.
     */
    private final static int FILL_HOLDER = 1;
    /**
     * View type for every position between the spacers.
     */
    private final static int THUMB_HOLDER = 2;

    private Context context;
    private VideoPart videoPart;
    private VideoGrabber previewGrabber;
    /**
     * Number of thumbnail slots; item count is this plus the two spacers.
     */
    private int thumbCount = 8;
    /**
     * Starts in dp and is turned into pixels by the constructor, along with the height below.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;

    /**
     * Raw frame buffer at 2 bytes per pixel, the same size as the RGB_565 cacheFrame, so
     * copyPixelsFromBuffer can fill it exactly.
     */
    private byte[] pixs;
    private Bitmap cacheFrame;
    /**
     * Bound to the looper of the thread that builds the adapter; finished thumbnails are posted
     * here so views are only touched on that thread.
     */
    private Handler handler = new Handler();
    private List<ThumbHolder> thumbHolders;
    private ExecutorService executorService;

    private boolean isRelease;

    public PreviewAdapter(Context context,VideoPart videoPart, VideoGrabber previewGrabber) {
        super();
        this.context = context;
        thumbHolders = new ArrayList<>();
        // With a null part or grabber, no executor is created, so thumbnail cells keep their
        // placeholder.
        if (videoPart == null || previewGrabber == null) {
            return;
        }
        this.context = context;
        this.videoPart = videoPart;
        this.previewGrabber = previewGrabber;
        int width = this.previewGrabber.getImageWidth();
        int height = this.previewGrabber.getImageHeight();
        pixs = new byte[width * height * 2];
        // A zero dimension leaves cacheFrame null, and getThumb then returns blank bitmaps.
        if (width > 0 && height > 0) {
            cacheFrame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        thumbWidth = DisplayUtil.dip2px(context, thumbWidth);
        thumbHeight = DisplayUtil.dip2px(context, thumbHeight);

        thumbHolders = new ArrayList<>();
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the bitmap for slot thumbIndex (0-based), or returns null once released; isRelease is
     * checked again after each slow step so a release during the build drops the result.
     */
    private Bitmap getThumb(int thumbIndex) {
        synchronized (this) {
            if (isRelease) return null;
            float scale = 0;
            Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
            if (isRelease) {
                if (!thumb.isRecycled()) thumb.recycle();
                return null;
            }

            // Integer step between slots: a part 240 frames long with 8 slots gives 30, so slot 3
            // reads the start frame plus 90; a part shorter than thumbCount gives 0, and every
            // slot shows the start frame.
            int framInc = videoPart.getFrameLength() / thumbCount;
            Canvas canvas = new Canvas(thumb);
            Matrix picMatrix = new Matrix();
            float scr_ratio = (float) thumbWidth / (float) thumbHeight;

            if (cacheFrame != null && !cacheFrame.isRecycled()) {
                int frame_w = cacheFrame.getWidth();
                int frame_h = cacheFrame.getHeight();
                int initRotation = previewGrabber.getVideoRotate();
                // For 90 or 270 degree video, width and height are swapped so the fit is worked
                // out against the picture as it is shown.
                if (initRotation == 90 || initRotation == 270) {
                    frame_w = cacheFrame.getHeight();
                    frame_h = cacheFrame.getWidth();
                }
                // Fills the thumbnail and crops the overflow: an 80x100 px thumb (ratio 0.8) and a
                // 1920x1080 frame (ratio 1.78) take the else branch, scale = 100/1080 ≈ 0.093,
                // scaled width ≈ 178, off_x ≈ -49, so the sides are cut evenly.
                if (scr_ratio > ((float) frame_w / (float) frame_h)) {
                    if (initRotation == 90 || initRotation == 270) {
                        scale = (float) thumbHeight / (float) frame_w;
                    } else {
                        scale = (float) thumbWidth / (float) frame_w;
                    }
                } else {
                    scale = (float) thumbHeight / (float) frame_h;
                }
                picMatrix.setScale(scale, scale);
                float tran_x = thumbWidth / 2;
                float tran_y = thumbHeight / 2;
                // Rotation turns about the thumbnail centre after scaling; the translate below
                // then centres the scaled frame.
                picMatrix.postRotate(initRotation, tran_x, tran_y);
                float off_x = (thumbWidth - (frame_w) * scale) / 2;
                float off_y = (thumbHeight - (frame_h) * scale) / 2;
                picMatrix.postTranslate(off_x, off_y);
                // The seek must come before readFrame, which reads whatever frame the grabber is
                // on.
                previewGrabber.setFrameNumber(videoPart.getStartFrameIndex() + framInc * thumbIndex);
                if (isRelease) {
                    if (!thumb.isRecycled()) thumb.recycle();
                    return null;
                }
                previewGrabber.readFrame(pixs);
                if (isRelease) {
                    if (!thumb.isRecycled()) thumb.recycle();
                    return null;
                }
                ByteBuffer b1 = ByteBuffer.wrap(pixs);
                cacheFrame.copyPixelsFromBuffer(b1);
                canvas.drawBitmap(cacheFrame, picMatrix, null);
                picMatrix.postTranslate(thumbWidth, 0);
            }
            return thumb;
        }
    }

    @Override
    public int getItemCount() {
        // Two extra items for the spacers at position 0 and the last position.
        return thumbCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == getItemCount() - 1) {
            return FILL_HOLDER;
        }
        return THUMB_HOLDER;
    }

    /**
     * Width of the thumbnail cells alone, without the spacers.
     */
    public int getShowPartWidth() {
        return thumbWidth * thumbCount;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FillHolder) {
            // Each spacer is half the screen wide, so at either scroll end the first or last
            // thumbnail edge sits at the screen's horizontal centre.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(DisplayUtil.getScreenWidth(context)/2,
                    thumbHeight);
            viewHolder.itemView.setLayoutParams(lp);
        } else if (viewHolder instanceof ThumbHolder) {
            final ImageView imageView = (ImageView) viewHolder.itemView;
            // Views are reused, so the old image is cleared before the new one loads.
            ImageViewRecycler.recycle(imageView);
            if(executorService!=null){
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 is the start spacer, so slot index is position - 1.
                        final Bitmap bmp = getThumb(position - 1);
                        if (bmp == null) return;
                        // The full-size bitmap is kept until the posted task recycles it after the
                        // half-size copy is shown.
                        final Bitmap thumb = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 2, bmp
                                .getHeight() / 2, true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(thumb);
                                bmp.recycle();
                            }
                        });
                    }
                });
            }
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(thumbWidth,
                    thumbHeight);
            imageView.setLayoutParams(lp);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FILL_HOLDER) {
            return new FillHolder(new View(context));
        } else if (viewType == THUMB_HOLDER) {
            // Placeholder background stays visible until the thumbnail arrives.
            ImageView thumb = new IgnoreRecycleImageView(context);
            thumb.setBackgroundResource(IdController.getIntmipmap("img_placeholder"));

            ThumbHolder holder = new ThumbHolder(thumb);
            // Kept so release() can recycle every thumbnail image created.
            thumbHolders.add(holder);
            return holder;
        }
        // Only two view types are returned by getItemViewType, so this is not reached by them.
        return null;
    }

    /**
     * The flag is set first so running or queued builds drop out. Images are recycled outside the
     * lock. The cached frame, executor and grabber position are handled inside it, after any build
     * in progress has finished.
     */
    public void release() {
        isRelease = true;
        for (ThumbHolder holder : thumbHolders) {
            if (holder.itemView instanceof ImageView) {
                ImageViewRecycler.recycle(((ImageView) holder.itemView));
            }
        }
        thumbHolders.clear();
        synchronized (this) {
            if (cacheFrame != null && !cacheFrame.isRecycled()) {
                cacheFrame.recycle();
            }
            if(executorService!=null){
                executorService.shutdown();
                executorService = null;
            }

            if (previewGrabber != null) {
                previewGrabber.setFrameNumber(0);
            }
        }
    }

    /**
     * Changes the item count, the strip width and the frame step used by later builds; nothing
     * here refreshes the list.
     */
    public void setThumbCount(int thumbCount) {
        this.thumbCount = thumbCount;
    }

    public class FillHolder extends RecyclerView.ViewHolder {

        FillHolder(View itemView) {
            super(itemView);
        }
    }

    public class ThumbHolder extends RecyclerView.ViewHolder {

        ThumbHolder(View itemView) {
            super(itemView);
        }
    }
}
