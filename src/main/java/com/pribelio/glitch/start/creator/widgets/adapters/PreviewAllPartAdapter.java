/*
 * Builds a RecyclerView thumbnail strip covering every part of a VideoProject: a start spacer,
 * thumbCount thumbnail cells, and an end spacer. Slots are shared out among parts in proportion to
 * each part's length in time (videoIcons), so a slot index maps to one part and an offset inside
 * it. Binding a cell queues a build on a single background thread. When the slot's part uses a
 * different source, the build switches the shared preview source first. It then draws either the
 * source's decoded still image or a frame read from its grabber into a new bitmap, and posts a
 * half-size copy to the main thread. Builds and release() lock on the adapter, and builds after
 * release() return null.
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.image.bitmap.util.ImageViewRecycler;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.view.image.IgnoreRecycleImageView;

/**
 * 全预览插件
 */
public class PreviewAllPartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for position 0, a spacer leftMagin wide.
     */
    private final static int START_HOLDER = 1;
    private final static int THUMB_HOLDER = 2;
    /**
     * View type for the last position, a spacer that can carry extra padding.
     */
    private final static int END_HOLDER = 3;

    /**
     * Pairs a part with its share of strip slots; frameNumber here is a slot count, not a frame
     * index.
     */
    public class PreviewIconData {
        public VideoPart videoPart;
        public int frameNumber;
    }

    private Context context;
    /**
     * Part resolved by the latest getThumb call; if a slot matches no part, the previous one is
     * used again.
     */
    private VideoPart videoPart;       //当前视频序列
    /**
     * Source whose frames size cacheFrame and pixs; swapped by replacePlaySource when a slot
     * belongs to another source.
     */
    private MediaPlayerController previewSource;
    private VideoProject videoProject; //VideoProject序列
    private int thumbCount = 8;
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    /**
     * Start spacer width, half the screen by default.
     */
    private int leftMagin;
    /**
     * When true, the end spacer gets 40 dp more than leftMagin.
     */
    private boolean isPadding;

    private byte[] pixs;
    private Bitmap cacheFrame;
    private Handler handler = new Handler();
    /**
     * Each list call locks the list, and getThumb also holds that lock while walking it.
     */
    private List<PreviewIconData> videoIcons = Collections
            .synchronizedList(new ArrayList<PreviewIconData>());
    private List<ThumbHolder> thumbHolders;
    private ExecutorService executorService;

    private boolean isRelease;

    /**
     * Shares slots among parts by length and uses the default 40x50 dp thumbnail size with no end
     * padding.
     */
    public PreviewAllPartAdapter(Context context, VideoProject videoProject) {
        super();
        this.context = context;
        this.videoProject = videoProject;
        long length = videoProject.getDuration();

        List<VideoPart> videosParts = videoProject.getVideoParts();
        for (VideoPart videoPart : videosParts) {
            double itemLen = videoPart.getLengthInTime();
            // Share = round(part length / project duration × thumbCount), since ×10 and /10
            // cancel: 5000 of 20000 with 8 slots gives 2. Rounding can make the shares add up to
            // more or less than thumbCount.
            int frameNumber = (int) Math.round(1.0 * itemLen / length * 10 * thumbCount / 10d);

            PreviewIconData iconData = new PreviewIconData();
            iconData.videoPart = videoPart;
            iconData.frameNumber = frameNumber;

            videoIcons.add(iconData);
        }

        thumbWidth = DisplayUtil.dip2px(context, thumbWidth);
        thumbHeight = DisplayUtil.dip2px(context, thumbHeight);

        thumbHolders = new ArrayList<>();
        // The start spacer is half the screen wide, so the strip's first thumbnail edge sits at
        // the screen centre when scrolled to the start.
        leftMagin = DisplayUtil.getScreenWidth(context) / 2;
        isPadding = false;
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Same slot sharing, but the thumbnail size comes from wi and hi in dp, and the end spacer
     * gets extra padding.
     */
    public PreviewAllPartAdapter(Context context, VideoProject videoProject, int wi,int hi) {
        super();
        this.context = context;
        this.videoProject = videoProject;
        long length = videoProject.getDuration();

        List<VideoPart> videosParts = videoProject.getVideoParts();
        for (VideoPart videoPart : videosParts) {
            double itemLen = videoPart.getLengthInTime();
            int frameNumber = (int) Math.round(1.0 * itemLen / length * 10 * thumbCount / 10d);

            PreviewIconData iconData = new PreviewIconData();
            iconData.videoPart = videoPart;
            iconData.frameNumber = frameNumber;

            videoIcons.add(iconData);
        }

        thumbWidth = DisplayUtil.dip2px(context, wi);
        thumbHeight = DisplayUtil.dip2px(context, hi);

        thumbHolders = new ArrayList<>();
        leftMagin = DisplayUtil.getScreenWidth(context) / 2;
        isPadding = true;
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * frameNumber is the 0-based slot index. The method finds that slot's part and offset, then
     * draws the matching image or frame.
     */
    private Bitmap getThumb(int frameNumber) {
        synchronized (this) {
            if (isRelease) return null;

            int offsetFrameNumber = 0;
            // If no part matches, these keep offset 0 and the full thumbCount.
            int partThumbCount = thumbCount;
            // Walks the running total of shares: with shares [3, 5], slot 4 fails at 3, matches at
            // 8, and gives offset 5 - (8 - 4) = 1 within a part of 5 slots; parts with share 0
            // never match.
            synchronized (videoIcons) {
                int videoLen = 0;
                for (PreviewIconData data : videoIcons) {
                    videoLen += data.frameNumber;
                    if (frameNumber < videoLen) {
                        VideoPart videoPart = data.videoPart;
                        // Only switched when the source differs, since replacePlaySource
                        // reallocates the frame bitmap and buffer.
                        if (previewSource != videoPart.getVideoSource()) {
                            //更新previewSource
                            replacePlaySource(videoPart.getVideoSource());
                        }
                        this.videoPart = videoPart;
                        offsetFrameNumber = data.frameNumber - (videoLen - frameNumber);
                        partThumbCount = data.frameNumber;
                        break;
                    }
                }
            }

            // Reached only when no slot has ever matched a part.
            if (videoPart == null) {
                return null;
            }

            if (isRelease) return null;

            float scale = 0;
            Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);

            // The step is the part's frame length over the part's share of slots, rounded: 250
            // frames over 5 gives 50.
            int framInc = Math.round((float) videoPart.getFrameLength() / (float) partThumbCount);
            // The canvas draws straight into thumb, which is the returned bitmap.
            Canvas canvas = new Canvas(thumb);
            Matrix picMatrix = new Matrix();
            float scr_ratio = (float) thumbWidth / (float) thumbHeight;

            if (isRelease) {
                if (!thumb.isRecycled()) thumb.recycle();
                return null;
            }

            if (cacheFrame != null && !cacheFrame.isRecycled()) {
                // Also locks the cached frame itself while it is measured and refilled.
                synchronized (cacheFrame) {

                    int frame_w = cacheFrame.getWidth();
                    int frame_h = cacheFrame.getHeight();

                    // For a still image, cacheFrame already holds the decoded picture, so no frame
                    // is read and no rotation applies. An 80x100 thumb with a 100x50 image takes
                    // the first branch: scale = 0.8, scaled height 40, off_y 30, so the image is
                    // centred top to bottom.
                    if (previewSource instanceof ImageVideoSource) {
                        if (scr_ratio > ((float) frame_w / (float) frame_h)) {
                            scale = (float) thumbWidth / (float) frame_w;
                        } else {
                            scale = (float) thumbHeight / (float) frame_h;
                        }
                        picMatrix.setScale(scale, scale);
                        float tran_x = thumbWidth / 2;
                        float tran_y = thumbHeight / 2;
                        picMatrix.postRotate(0, tran_x, tran_y);
                        float off_x = (thumbWidth - (frame_w) * scale) / 2;
                        float off_y = (thumbHeight - (frame_h) * scale) / 2;
                        picMatrix.postTranslate(off_x, off_y);
                    } else {
                        VideoGrabber videoGrabber = previewSource.getPreviewGrabber();
                        // Without a grabber no frame can be read, so the slot stays on its
                        // placeholder.
                        if (videoGrabber == null) {
                            return null;
                        }

                        int initRotation = videoGrabber.getVideoRotate();
                        // Swaps dimensions for 90 or 270 degree video so the fit uses the picture
                        // as it is shown.
                        if (initRotation == 90 || initRotation == 270) {
                            frame_w = cacheFrame.getHeight();
                            frame_h = cacheFrame.getWidth();
                        }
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
                        picMatrix.postRotate(initRotation, tran_x, tran_y);
                        float off_x = (thumbWidth - (frame_w) * scale) / 2;
                        float off_y = (thumbHeight - (frame_h) * scale) / 2;
                        picMatrix.postTranslate(off_x, off_y);

                        // Seeks to the part start plus the step times the offset within the part,
                        // then reads into pixs, which is sized to cacheFrame's byte count.
                        videoGrabber.setFrameNumber(videoPart.getStartFrameIndex() + framInc * offsetFrameNumber);
                        videoGrabber.readFrame(pixs);

                        ByteBuffer b1 = ByteBuffer.wrap(pixs);
                        if (cacheFrame != null) {
                            if (b1 != null) {
                                if (!cacheFrame.isRecycled()) {
                                    cacheFrame.copyPixelsFromBuffer(b1);
                                }
                            }
                        }
                    }
                }
            }
            if (isRelease) {
                if (!thumb.isRecycled()) thumb.recycle();
                return null;
            }

            // For a video source, the frame drawn is whatever the last copy left in cacheFrame.
            if(cacheFrame != null) {
                canvas.drawBitmap(cacheFrame, picMatrix, null);
            }
            picMatrix.postTranslate(thumbWidth, 0);
            return thumb;
        }
    }

    /**
     * Resets the old grabber to frame 0 and drops the old cached frame and buffer. A still-image
     * source gets a bitmap decoded at thumbnail size and no buffer. A video source gets an RGB_565
     * bitmap at video size, or 100x100 when the size is not known, plus a buffer of its byte
     * count: 1280x720 gives 1,843,200 bytes.
     */
    private void replacePlaySource(MediaPlayerController previewSource) {
        if (this.previewSource != null) {
            if (this.previewSource.getPreviewGrabber() != null) {
                this.previewSource.getPreviewGrabber().setFrameNumber(0);
            }
        }
        this.previewSource = previewSource;
        int width = this.previewSource.getVideoWidth();
        int height = this.previewSource.getVideoHeight();
        if (cacheFrame != null) {
            if (!cacheFrame.isRecycled()) {
                cacheFrame.recycle();
                cacheFrame = null;
            }
        }
        if (pixs != null) {
            pixs = null;
        }
        if (this.previewSource instanceof ImageVideoSource) {
            ImageVideoSource videoSource = (ImageVideoSource) this.previewSource;

            cacheFrame = videoSource.decodeThumbnail(thumbWidth, thumbHeight);

        } else {
            if (width <= 0 || height <= 0) {
                cacheFrame = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
            } else {
                cacheFrame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            pixs = new byte[cacheFrame.getByteCount()];
        }
    }

    @Override
    public int getItemCount() {
        // thumbCount thumbnails plus the start and end spacers.
        return thumbCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return START_HOLDER;
        } else if (position == getItemCount() - 1) {
            return END_HOLDER;
        }
        return THUMB_HOLDER;
    }

    public int getLeftFillWidth() {
        return leftMagin;
    }

    /**
     * Height of every cell, spacers included.
     */
    public int getShowPartHeight() {
        return thumbHeight;
    }

    /**
     * Width of the thumbnail cells alone, without spacers.
     */
    public int getShowPartWidth() {
        return thumbWidth * thumbCount;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof StartHolder) {
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(getLeftFillWidth(), thumbHeight);
            viewHolder.itemView.setLayoutParams(lp);
        } else if (viewHolder instanceof ThumbHolder) {
            final ImageView imageView = (ImageView) viewHolder.itemView;
            // Views are reused, so the old image is cleared before the new one loads.
            ImageViewRecycler.recycle(imageView);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(thumbWidth, thumbHeight);
            imageView.setLayoutParams(lp);
            if (executorService != null) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 is the start spacer, so the slot index is position - 1.
                        final Bitmap bmp = getThumb(position - 1);
                        if (bmp == null) return;
                        // A half-size copy is shown; the full-size bitmap is recycled on the main
                        // thread after it is set.
                        final Bitmap thumb = Bitmap.createScaledBitmap(bmp, thumbWidth / 2, thumbHeight / 2, true);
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
        } else {
            // End spacer: leftMagin, plus 40 dp when isPadding is set, so on a 1080 px screen it
            // is 540 px + 40 dp.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(getLeftFillWidth() + DisplayUtil.dip2px(context, isPadding?40:0), thumbHeight);
            viewHolder.itemView.setLayoutParams(lp);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than start or thumb gets an end spacer.
        if (viewType == START_HOLDER) {
            return new StartHolder(new View(context));
        } else if (viewType == THUMB_HOLDER) {
            ImageView thumb = new IgnoreRecycleImageView(context);
            thumb.setBackgroundResource(IdController.getIntmipmap("img_placeholder"));

            ThumbHolder holder = new ThumbHolder(thumb);
            // Kept so release() can recycle every thumbnail image.
            thumbHolders.add(holder);
            return holder;
        }
        return new EndHolder(new View(context));
    }

    /**
     * Sets the flag first so builds drop out. Recycles holder images, then the cached frame once
     * any running build has left the lock. After shutdown, queued builds still run but return
     * null.
     */
    public void release() {
        isRelease = true;

        for (ThumbHolder holder : thumbHolders) {
            if (holder.itemView instanceof ImageView) {
                ImageViewRecycler.recycle((ImageView) holder.itemView);
            }
        }
        thumbHolders.clear();
        synchronized (this) {
            if (cacheFrame != null && !cacheFrame.isRecycled()) {
                cacheFrame.recycle();
                cacheFrame = null;
            }
        }
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    /**
     * Changes both spacer widths on the next bind.
     */
    public void setLeftMagin(int leftMagin) {
        this.leftMagin = leftMagin;
    }

    /**
     * Recomputes every part's share with the new count using the same rounding as the
     * constructors; the item count and strip width change with it.
     */
    public void setThumbCount(int thumbCount) {
        this.thumbCount = thumbCount;

        long length = videoProject.getDuration();
        videoIcons.clear();
        List<VideoPart> videosParts = videoProject.getVideoParts();
        for (VideoPart videoPart : videosParts) {
            double itemLen = videoPart.getLengthInTime();
            int frameNumber = (int) Math.round(1.0 * itemLen / length * 10 * thumbCount / 10d);

            PreviewIconData iconData = new PreviewIconData();
            iconData.videoPart = videoPart;
            iconData.frameNumber = frameNumber;

            videoIcons.add(iconData);
        }
    }

    /**
     * Holder for the start spacer view.
     */
    public class StartHolder extends RecyclerView.ViewHolder {

        public StartHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the end spacer view.
     */
    public class EndHolder extends RecyclerView.ViewHolder {

        public EndHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for an ImageView thumbnail cell.
     */
    public class ThumbHolder extends RecyclerView.ViewHolder {

        public ThumbHolder(View itemView) {
            super(itemView);
        }
    }

}
