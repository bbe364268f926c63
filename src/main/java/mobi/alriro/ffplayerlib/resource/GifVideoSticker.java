/*
 * Video sticker that shows an animated GIF, picking the GIF frame from the time elapsed since
 * startTime and drawing it with the sticker's matrix and fading alpha. Both drawing paths share
 * gifCurrentIndex and stickerBmp: a new frame is fetched only when the computed index changes, and
 * the old bitmap is recycled first. draw renders to the preview canvas, drawInBitmapCanvas
 * rescales the matrix for a larger output canvas, and release recycles the GifDrawable.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import pl.droidsonroids.gif.GifDrawable;

/**
 * VideoSticker的gif子类，在前者的基础上做了gif帧绘制和时长的增加
 */
public class GifVideoSticker extends VideoSticker {
    /**
     * gif 长度
     */
    private long gifDuration;
    /**
     * gif 帧数
     * 动图总帧数
     */
    private int gifNumber;
    /**
     * gif 图当前帧的下标
     */
    private int gifCurrentIndex=0;
    /**
     * gif 每帧的显示时间
     */
    private double waitGifFrameTime;
    /**
     * 视频每帧的等待时间
     */
    private double waitVideoFrameTime;

    private GifDrawable gifDrawable;

    public GifVideoSticker(Context context, GifDrawable gifDrawable) {
        super(context);
        this.gifDrawable=gifDrawable;
        gifDuration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        // Integer division of a long by an int: a 1000 ms GIF with 3 frames gets 333 ms per frame.
        waitGifFrameTime = gifDuration / gifNumber;
    }

    /**
     * Without a GifDrawable both drawing methods return right after setting the alpha, so nothing
     * is drawn.
     */
    public GifVideoSticker(Context context) {
        super(context);
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if(startTime<=time&&time<=endTime){
            fadingAlpha(time);
            mPaint.setAlpha(mShowAlpha);
            Matrix matrix = getShowMatrix(time);
            if(gifDrawable==null)return;
            // The frame index wraps with the GIF length: at 100 ms per frame and 10 frames, 1250
            // ms after startTime gives 12 % 10 = 2; Math.max keeps the divisor at least 1 when the
            // per-frame time rounds to 0.
            int targetIndex = (int) ((time - startTime) / Math.max(1, Math.round(waitGifFrameTime))) % gifNumber;//当前时刻需要换成第几帧画面
            if(targetIndex!=gifCurrentIndex){
                if(stickerBmp!=null&&!stickerBmp.isRecycled())
                    stickerBmp.recycle();
                gifCurrentIndex=targetIndex;
                stickerBmp =gifDrawable.seekToFrameAndGet(targetIndex);
            }

            if(stickerBmp!=null&&!stickerBmp.isRecycled()){
                //上面获取的paint需要缩放来适合大图
                Matrix matrixNew=new Matrix(matrix);
                // The matrix is in canvasWidth coordinates; scaling by the width ratio, for
                // example 1080 over 540 giving 2, maps it onto the output canvas.
                float scale = (float) canvas.getWidth() / (float) canvasWidth;
                matrixNew.postScale(scale, scale);
                canvas.drawBitmap(stickerBmp,matrixNew,mPaint);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if(startTime<=time&&time<=endTime){
            fadingAlpha(time);
            mPaint.setAlpha(mShowAlpha);
            Matrix matrix = null;
            // Uses the last recorded location before this time. If there is none, matrix stays
            // null: the frame still advances, but nothing is drawn.
            if (isChangeLocation) {
                StickerShowState show = getPreviousStickerLocation(time);
                if (show != null) {
                    matrix = show.matrix;
                }
            } else {
                matrix = getShowMatrix(time);
            }
            //调整获取的帧数
            if(gifDrawable==null)return;
            int targetIndex = (int) ((time - startTime) / Math.max(1, Math.round(waitGifFrameTime))) % gifNumber;
            if(targetIndex!=gifCurrentIndex){
                if(stickerBmp!=null&&!stickerBmp.isRecycled())
                    stickerBmp.recycle();
                gifCurrentIndex=targetIndex;
                stickerBmp =gifDrawable.seekToFrameAndGet(targetIndex);
            }

            if(stickerBmp!=null&&!stickerBmp.isRecycled()&&matrix!=null){
                canvas.drawBitmap(stickerBmp,matrix,mPaint);
                if(isShowBorder)
                    drawBorder(canvas, matrix,stickerBmp.getWidth(),stickerBmp.getHeight());
            }
        }
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }

    public long getGifDuration(){
        return gifDuration;
    }

    @Override
    public void release() {
        super.release();
        if(gifDrawable!=null&&!gifDrawable.isRecycled()){
            gifDrawable.recycle();
        }
        // Nulling the drawable makes later draw calls return early instead of touching a recycled
        // GIF.
        gifDrawable=null;
    }
}
