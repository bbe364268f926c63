/*
 * Touch-positioned sticker that plays an animated GIF, choosing the frame from the time elapsed
 * since startTime and sharing gifCurrentIndex and stickerBmp between the preview draw and the
 * output drawInBitmapCanvas. The first constructor fetches frame 0 at once so a bitmap exists
 * before any draw. In preview, fading is applied only when isShowAlphaAnim is set; otherwise the
 * sticker is fully opaque. createMemento and restoreFromMemento round-trip timing, canvas size,
 * types, source path, location keyframes and the touch path, but not the GifDrawable itself.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchGifVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

import pl.droidsonroids.gif.GifDrawable;

/**
 * TouchVideoSticker的gif子类，在前者的基础上做了gif帧绘制和时长的增加
 */
public class TouchGifVideoSticker extends TouchVideoSticker {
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

    public TouchGifVideoSticker(Context context, GifDrawable gifDrawable) {
        super(context);
        this.gifDrawable=gifDrawable;
        gifDuration = gifDrawable.getDuration();
        gifNumber = gifDrawable.getNumberOfFrames();
        // Integer division: a 1000 ms GIF of 3 frames yields 333 ms per frame, and Math.round
        // later keeps it at 333.
        waitGifFrameTime = gifDuration / gifNumber;
        // Frame 0 matches the initial gifCurrentIndex, so the draw methods will not fetch it again
        // until the index moves.
        stickerBmp =gifDrawable.seekToFrameAndGet(gifCurrentIndex);
    }

    /**
     * Without a GifDrawable the draw methods return once the alpha is set, before any frame
     * selection.
     */
    public TouchGifVideoSticker(Context context) {
        super(context);
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if(startTime<=time&&time<=endTime){
            fadingAlpha(time);
            mPaint.setAlpha(mShowAlpha);
            Matrix matrix = getShowMatrix(time);
            if(gifDrawable==null)return;
            // With 333 ms per frame and 3 frames, 1100 ms after startTime gives 1100 / 333 = 3,
            // and 3 % 3 wraps back to frame 0.
            int targetIndex = (int) ((time - startTime) / Math.round(waitGifFrameTime)) % gifNumber;//当前时刻需要换成第几帧画面
            // Recycling before reassigning keeps only the current frame's bitmap alive.
            if(targetIndex!=gifCurrentIndex){
                if(stickerBmp!=null&&!stickerBmp.isRecycled())
                    stickerBmp.recycle();
                gifCurrentIndex=targetIndex;
                stickerBmp =gifDrawable.seekToFrameAndGet(targetIndex);
            }

            if(stickerBmp!=null&&!stickerBmp.isRecycled()){
                //上面获取的paint需要缩放来适合大图
                Matrix matrixNew=new Matrix(matrix);
                // Positions are recorded against canvasWidth, so the matrix is scaled by the
                // output-to-preview width ratio before drawing.
                float scale = (float) canvas.getWidth() / (float) canvasWidth;
                matrixNew.postScale(scale, scale);
                canvas.drawBitmap(stickerBmp,matrixNew,mPaint);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if(startTime<=time&&time<=endTime){
            if(isShowAlphaAnim){
                fadingAlpha(time);
            }else{
                // With the fade animation off, the sticker is drawn fully opaque for its whole
                // time range.
                mShowAlpha=255;
            }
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
            int targetIndex = (int) ((time - startTime) / Math.round(waitGifFrameTime)) % gifNumber;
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
        // Cleared after recycling so later draw calls return early.
        if(gifDrawable!=null&&!gifDrawable.isRecycled()){
            gifDrawable.recycle();
        }
        gifDrawable=null;
    }

    @Override
    public TouchGifVideoStickerMemento createMemento() {
        TouchGifVideoStickerMemento memento=new TouchGifVideoStickerMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);
        // Each keyframe is converted through its own createMemento and added in iteration order.
        for(StickerShowState show:locationList){
            memento.addLocationMemento(show.createMemento());
        }

        if(touchPathMap!=null){
            Iterator<Map.Entry<Long,PointF>> iterator=touchPathMap.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Long,PointF> tempEntry=iterator.next();
                // Each touch point is flattened to its time key and its x and y coordinates.
                memento.addTouchPath(tempEntry.getKey(),tempEntry.getValue().x,tempEntry.getValue().y);
            }
        }
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof TouchGifVideoStickerMemento){
            TouchGifVideoStickerMemento memento1= (TouchGifVideoStickerMemento) memento;
            this.startTime=memento1.getStartTime();
            this.endTime=memento1.getEndTime();
            this.canvasWidth=memento1.getCanvasWidth();
            this.canvasHeight=memento1.getCanvasHeight();
            this.touchType=memento1.getTouchType();
            this.imageType=memento1.getImageType();
            this.srcFilePath=memento1.getSrcFilePath();
            List<StickerShowStateMemento> list=memento1.getLocationMementos();
            // Existing keyframes and touch points are cleared first so the restored state replaces
            // them rather than extending them.
            locationList.clear();
            for(StickerShowStateMemento memento2:list){
                StickerShowState show=new StickerShowState();
                show.restoreFromMemento(memento2);
                locationList.add(show);
            }
            touchPathMap.clear();
            // gifDrawable, gifNumber and the frame timing are not part of the memento, so they
            // keep whatever this instance already had.
            if(memento1.getStickerPoints()!=null)
                for (TouchVideoStickerMemento.StickerPoint point : memento1.getStickerPoints()) {
                    touchPathMap.put(point.time, new PointF(point.x, point.y));
                }
        }
    }
}
