/*
 * Builds and stores a thumbnail strip for one video part and reports its display sizes. The
 * constructor turns dp sizes into pixels and calls update. update picks a thumbnail count from the
 * part's duration and schedules drawPart on the executor. drawPart renders that many cells into
 * one bitmap, saves it through ThumbnailFileStore under a name built from the part, then calls
 * LoadListener. getThumbBitmap reads that file back and release deletes it. showWidth is the
 * on-screen cell width; thumbWidth is the rendered cell width, 80% of it.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import media.util.bitmap.cache.ThumbnailFileStore;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;

import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 片段显示管理者
 */
public class PartShowHandler {

    /** 显示宽 */
    private int showWidth;
    /** 显示高 */
    private int showHeight;

    /** 缩略图数 */
    private float thumbCount;
    /** 缩略图宽 */
    private int thumbWidth = 40;
    /** 缩略图高 */
    private int thumbHeight = 50;
    /** 转场宽 */
    private int transWidth = 40;
    /** 是否是转场 */
    private boolean isTransition;

    private Context context;
    private VideoPart videoPart;
    private ExecutorService executorService;
    /**
     * Built from toString, which returns the part's own string, so handlers for the same part
     * share one stored file.
     */
    private String iconFileName;
    private LoadListener loadListener;


    public PartShowHandler(Context context, VideoPart videoPart, ExecutorService es, LoadListener listener) {
        this.context = context;
        this.videoPart = videoPart;
        this.executorService = es;
        this.iconFileName = "icons" + toString() + "jpg";
        // thumbWidth, thumbHeight and transWidth still hold their dp defaults here, so these
        // conversions must run before they are overwritten below. E.g. at density 3, showWidth is
        // 120 and showHeight is 150.
        showWidth = DisplayUtil.dpToPx(context, thumbWidth);
        showHeight = DisplayUtil.dpToPx(context, thumbHeight);
        transWidth = DisplayUtil.dpToPx(context, transWidth);

        // Rendered cells are 80% of the display cell, e.g. 96x120 for a 120x150 cell.
        thumbWidth = Math.round(showWidth * 0.8f);
        thumbHeight = Math.round(showHeight * 0.8f);

        this.loadListener = listener;

        // Rendering is scheduled as soon as the handler is created.
        update();
    }

    /**
     * 绘制片段缩略图
     */
    private void drawPart() {
        // Width covers fractional counts, e.g. a 96 px cell at count 2.5 gives a 240 px bitmap:
        // two full cells and half of a third. RGB_565 uses two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap((int) (thumbWidth * thumbCount), thumbHeight, Bitmap.Config.RGB_565);
        if (videoPart.getVideoSource() instanceof ImageVideoSource) {
            ImageVideoSource vs = (ImageVideoSource) videoPart.getVideoSource();
            int width = vs.getVideoWidth();
            int height = vs.getVideoHeight();
            // Returns without saving anything or calling the listener.
            if (width <= 0 || height <= 0) {
                return;
            }

            Bitmap buf = vs.decodeThumbnail(thumbWidth, thumbHeight);
            if (buf == null) {
                return;
            }
            width = buf.getWidth();
            height = buf.getHeight();

            Canvas c = new Canvas(bitmap);
            float scale;
            // Cover fit: the scale fills the cell in both directions and the overflow is clipped.
            // E.g. a 96x120 cell (ratio 0.8) and a 1000x500 image (ratio 2.0) give scale 120/500 =
            // 0.24, so the image becomes 240x120 and is centred.
            if (thumbWidth / (float) thumbHeight > width / (float) height) {
                scale = thumbWidth / (float) width;
            } else {
                scale = thumbHeight / (float) height;
            }

            // Each cell repeats the same image, shifted to x = i*thumbWidth and clipped to that
            // cell. A fractional count still gets its last partial cell, which the bitmap edge
            // cuts off.
            for (int i = 0; i < thumbCount; i++) {
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                m.postTranslate(i * thumbWidth + (thumbWidth - width * scale) / 2, (thumbHeight - height * scale) / 2);
                int saveNum = c.save();
                c.clipRect(i * thumbWidth, 0, (i + 1) * thumbWidth, thumbHeight);
                c.drawBitmap(buf, m, null);
                c.restoreToCount(saveNum);
            }

            // Only the composite strip is kept, so the decoded source is released here.
            if (!buf.isRecycled()) {
                buf.recycle();
            }
            ThumbnailFileStore.saveThumbnail(iconFileName, bitmap);
            if (loadListener == null) {
                return;
            }
            loadListener.loadedFinish();
        } else {
            VideoGrabber videoGrabber = videoPart.getVideoSource().getPreviewGrabber();
            if(videoGrabber == null){
                return;
            }
            int width = videoGrabber.getImageWidth();
            int height = videoGrabber.getImageHeight();
            if(width <= 0 || height <= 0){
                return;
            }
            // Two bytes per pixel match the RGB_565 bitmap the frames are copied into.
            byte[] data = new byte[width * height * 2];
            Bitmap buf = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Samples evenly spaced frames, e.g. 300 frames and 3 thumbnails give frames start,
            // start+100 and start+200.
            int frameStep = (int) (videoPart.getFrameLength() / thumbCount);
            Canvas c = new Canvas(bitmap);

            float scale;
            float showScale = thumbWidth / (float) thumbHeight;
            int rotateValue = videoGrabber.getVideoRotate();
            // For 90 or 270 degree rotation the fit uses swapped width and height, so it is based
            // on the frame as it will be shown.
            if(rotateValue == 90 || rotateValue == 270){
                width = buf.getHeight();
                height = buf.getWidth();
            }
            if (showScale > width / (float) height) {
                scale = (rotateValue == 90 || rotateValue == 270 ?  thumbHeight : thumbWidth) / (float) width;
            } else {
                scale = thumbHeight / (float) height;
            }
            for (int i = 0; i < thumbCount; i++) {
                videoGrabber.setFrameNumber(videoPart.getStartFrameIndex() + frameStep * i);
                videoGrabber.readFrame(data);
                buf.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                // After scaling, the frame is rotated about the centre of the first cell, then
                // shifted into cell i.
                m.postRotate(rotateValue, thumbWidth / 2, thumbHeight/2);
                m.postTranslate(i * thumbWidth + (thumbWidth - width * scale) / 2, (thumbHeight - height * scale) / 2);
                int saveNum = c.save();
                c.clipRect(i * thumbWidth, 0, (i + 1) * thumbWidth, thumbHeight);
                c.drawBitmap(buf, m, null);
                c.restoreToCount(saveNum);
            }
            // Moves the grabber back to frame 0 after sampling; PartPreviewView passes this same
            // preview grabber to its PreviewAdapter.
            videoGrabber.setFrameNumber(0);
            if (!buf.isRecycled()) {
                buf.recycle();
            }
            ThumbnailFileStore.saveThumbnail(iconFileName, bitmap);
            if (loadListener == null) {
                return;
            }
            loadListener.loadedFinish();
        }


    }

    /**
     * 获取内容宽
     */
    public int getContentWidth() {
        // On-screen strip width, e.g. 120 px cells at count 2.5 give 300.
        return (int) (showWidth * thumbCount);
    }

    /**
     * 获取帧长度
     */
    public int getFrameLength() {
        return videoPart.getFrameLength();
    }

    /**
     * 获取头转场
     */
    public VideoTransition getHeadTransition() {
        if(videoPart != null)
            return videoPart.getHeadTransition();
        return null;
    }

    /**
     * 获取显示高
     */
    public int getHeight() {
        return showHeight;
    }

    public double getLengthInTime() {
        return videoPart.getLengthInTime();
    }

    /**
     * 获取显示宽
     */
    public int getShowWidth() {
        return showWidth;
    }

    /**
     * 获取缩率图Bitmap
     */
    public Bitmap getThumbBitmap() {
        return ThumbnailFileStore.loadThumbnail(iconFileName);
    }

    /**
     * 获取缩略图数
     */
    public float getThumbCount() {
        return thumbCount;
    }

    /**
     * 获取转场时间
     */
    public long getTransTime() {
        // Parts without a head transition report zero.
        VideoTransition trans = videoPart.getHeadTransition();
        if (trans != null) {
            return trans.getDuration();
        }
        return 0;
    }

    /**
     * 获取转场宽
     */
    public int getTransWidth() {
        return transWidth;
    }

    /**
     * 获取视频片段
     */
    public VideoPart getVideoPart() {
        return videoPart;
    }

    /**
     * 获取view宽
     */
    public int getWidth() {
        // Adds 6 dp of spacing and the transition width to the strip width.
        return (int) (showWidth * thumbCount + DisplayUtil.dpToPx(context, 6.0F) + transWidth);
    }

    /**
     * 是否是转场
     */
    public boolean isTransition() {
        return isTransition;
    }

    /**
     * 释放资源
     */
    public void release() {
        ThumbnailFileStore.deleteThumbnail(iconFileName);
    }

    /**
     * 设置缩略图数
     */
    public void setThumbCount(int thumbCount) {
        // Only stores the count and does not redraw; a later update replaces it with the
        // duration-based value.
        this.thumbCount = thumbCount;
    }

    /**
     * 设置转场
     */
    public void setTransition(boolean isTrans) {
        this.isTransition = isTrans;
    }

    @Override
    public String toString() {
        if (videoPart != null) {
            return videoPart.toString();
        }
        return "part_show_handler_def";
    }

    /**
     * 更新片段
     */
    public void update() {
        // getLengthInTime is treated as milliseconds and converted to seconds. Image parts get
        // fractional counts from 0.7 to 2.5, e.g. 3 s gives 1.2. Videos get 3 to 8, e.g. 45 s
        // gives 4, and exactly 240 s gives 8 because that test is strict.
        double s = videoPart.getLengthInTime() / 1000;
        if (videoPart instanceof ImageVideoPart) {
            if (s <= 2) {
                thumbCount = 0.7f;
            } else if (s <= 4) {
                thumbCount = 1.2f;
            } else if (s <= 6) {
                thumbCount = 1.6f;
            } else if (s <= 8) {
                thumbCount = 2;
            } else {
                thumbCount = 2.5f;
            }
        } else {
            if (s <= 30) {
                thumbCount = 3;
            } else if (s <= 60) {
                thumbCount = 4;
            } else if (s <= 120) {
                thumbCount = 5;
            } else if (s < 240) {
                thumbCount = 6;
            } else {
                thumbCount = 8;
            }
        }
        // With no executor, or one that is shut down, nothing is drawn and loadedFinish never
        // runs.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    drawPart();
                }
            });
        }
    }

    /**
     * Called on the executor's thread once the strip file has been saved.
     */
    public interface LoadListener {
        void loadedFinish();
    }

}
