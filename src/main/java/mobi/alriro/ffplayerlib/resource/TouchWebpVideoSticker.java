/*
 * Plays an animated frame sequence, loaded through FrameSequenceHolder from a file path, as a
 * sticker that follows the inherited touch path. Frames are decoded one at a time into a reused
 * ARGB_8888 stickerBmp, and the frame index is taken from the time elapsed since startTime divided
 * by the per-frame time, wrapped by the frame count. Both draw methods create the holder lazily
 * when it is null, so stickers restored from a memento or released load the file again on their
 * next draw. Mementos add the file path to the inherited touch data.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.milleds.FrameSequenceHolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchWebpVideoStickerMemento;

/**
 * 手指touch的Webp图片类对象
 */
public class TouchWebpVideoSticker extends TouchVideoSticker{

    /**
     * This is the frame index currently decoded into stickerBmp, or -1 when none is. getFrame runs
     * only when the computed index differs from it.
     */
    private int gifCurrentIndex = -1;
    private double waitGifFrameTime;                           //单张图片显示时间(ms)
    private double waitVideoFrameTime;                       //视频一帧时间(ms)

    /**
     * Frame time times frame count, rounded: 12 frames at 80 ms give 960. It is set only by the
     * path constructor and stays 0 otherwise.
     */
    private long gifDuration;
    /**
     * Used as the modulus that wraps the elapsed frame count back to the first frame.
     */
    private int gifNumber;

    private String path;             //文件路径
    private FrameSequenceHolder frameSequenceHolder;

    /**
     * Leaves path null; restoreFromMemento can set it, and the first draw then creates the holder
     * from it.
     */
    public TouchWebpVideoSticker(Context context) {
        super(context);
    }


    /**
     * 手指touch的Webp图片类对象
     * @param context 上下文
     * @param path 存放文件路径
     */
    public TouchWebpVideoSticker(Context context,String path) {
        super(context);
        this.path = path;

        createFrameSequence();
        if(frameSequenceHolder != null){
            gifNumber = frameSequenceHolder.getFrameCount();
            gifDuration =  Math.round(waitGifFrameTime * gifNumber);
        }
    }


    /**
     * On success, a non-positive frame time falls back to 100 ms, a new bitmap is allocated at the
     * frame size, and the index is reset to -1 so the next draw decodes. On failure the holder is
     * set to null and the draw methods return early.
     */
    private void createFrameSequence(){
        frameSequenceHolder = new FrameSequenceHolder(context,path);
        if(frameSequenceHolder.createFrameSequence()){
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            if (waitGifFrameTime <= 0) {
                waitGifFrameTime = 100;
            }
            stickerBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(),frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
            gifCurrentIndex = -1;
            gifNumber = frameSequenceHolder.getFrameCount();
        }else {
            frameSequenceHolder = null;
        }
    }

    @Override
    public TouchWebpVideoStickerMemento createMemento() {
        TouchWebpVideoStickerMemento memento = new TouchWebpVideoStickerMemento();

        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);

        memento.setTouchType(touchType);
        memento.setImageType(imageType);

        memento.setSrcFilePath(srcFilePath);

        for(StickerShowState showState: locationList){
            memento.addLocationMemento(showState.createMemento());
        }

        if(touchPathMap != null){
            for(Map.Entry<Long,PointF> entry: touchPathMap.entrySet()){
                memento.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
            }
        }

        memento.setPath(path);
        return memento;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Draws only while time is in [startTime, endTime], with both ends included.
        if (startTime > time || time > endTime)
            return;
        if(frameSequenceHolder == null) {
            createFrameSequence();
        }

        if (isShowAlphaAnim) {
            fadingAlpha(time);
        } else {
            mShowAlpha = 255;
        }

        mPaint.setAlpha(mShowAlpha);

        Matrix showMatrix = null;
        // While a keyframe is being adjusted, the previous keyframe's matrix is used as is,
        // without the blend or the move to the touch point.
        if (isChangeLocation) {//位置调整中，直接使用前一个location的matrix
            StickerShowState beginLocation = getPreviousStickerLocation(time);
            if (beginLocation != null) {
                showMatrix = beginLocation.matrix;
            }
        }else {
            showMatrix = getShowMatrix(time);
        }

        //round 可能是0
        long gifFrameTime = Math.round(waitGifFrameTime);
        if(gifFrameTime == 0){
            gifFrameTime = 100;//规定100ms一帧
        }
        if (frameSequenceHolder == null)
            return;

        // With startTime 1000, time 1850, 100 ms frames and 6 frames, 850/100 = 8 and 8 % 6 = 2.
        int frameIndex = (int) (((time-startTime)/ gifFrameTime)%gifNumber);

        if (stickerBmp != null) {
            // The bitmap is locked and checked again so that it is not decoded into or drawn while
            // recycled.
            synchronized (stickerBmp) {
                if (stickerBmp != null && !stickerBmp.isRecycled() && showMatrix != null) {
                    // Decodes only when the index changes, so repeated draws within one frame
                    // reuse the bitmap.
                    if (frameIndex != gifCurrentIndex) {
                        gifCurrentIndex = frameIndex;
                        frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
                    }
                    canvas.drawBitmap(stickerBmp, showMatrix, mPaint);
                    if (isShowBorder)
                        drawBorder(canvas, showMatrix, stickerBmp.getWidth(), stickerBmp.getHeight());
                }
            }
        }
    }

    /**
     * 某一时刻画在图片上的矩形内
     */
    @Override
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if (startTime > time || time > endTime)
            return;

        if(frameSequenceHolder == null) {
            createFrameSequence();
        }
        // Unlike draw, the fade is always applied here, and keyframe adjustment is ignored.
        fadingAlpha(time);//执行透明度设置
        mPaint.setAlpha(mShowAlpha);

        Matrix showMatrix = getShowMatrix(time);
        if (frameSequenceHolder == null)
            return;

        long gifFrameTime = Math.round(waitGifFrameTime);
        if(gifFrameTime == 0){
            gifFrameTime = 100;//规定100ms一帧
        }
        int frameIndex = (int) (((time - startTime) / gifFrameTime) % gifNumber);

        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            if (frameIndex != gifCurrentIndex) {
                gifCurrentIndex = frameIndex;
                frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
            }
            Matrix matrix = new Matrix(showMatrix);

            // Scales from the editing canvas size to the output canvas: a 1080-wide output with
            // canvasWidth 540 doubles the sticker's size and position.
            float scaleVal = (float) canvas.getWidth()/canvasWidth;
            matrix.postScale(scaleVal,scaleVal);

            canvas.drawBitmap(stickerBmp, matrix, mPaint);
        }
    }

    public FrameSequenceHolder getFrameSequenceHolder() {
        return frameSequenceHolder;
    }

    public long getGifDuration() {
        return gifDuration;
    }

    @Override
    public void release() {
        // The holder is nulled after release, so a later draw creates it again along with a new
        // bitmap.
        super.release();
        if(frameSequenceHolder != null){
            frameSequenceHolder.release();
        }
        frameSequenceHolder = null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof TouchWebpVideoStickerMemento) {
            TouchWebpVideoStickerMemento stickerMemento = (TouchWebpVideoStickerMemento) memento;
            startTime = stickerMemento.getStartTime();
            endTime = stickerMemento.getEndTime();
            canvasWidth = stickerMemento.getCanvasWidth();
            canvasHeight = stickerMemento.getCanvasHeight();

            touchType = stickerMemento.getTouchType();
            imageType = stickerMemento.getImageType();

            srcFilePath = stickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> mementos = stickerMemento.getLocationMementos();
            locationList.clear();
            for(StickerShowStateMemento stateMemento: mementos){
                StickerShowState showState = new StickerShowState();
                showState.restoreFromMemento(stateMemento);
                locationList.add(showState);
            }

            touchPathMap.clear();
            if(stickerMemento.getStickerPoints() != null){
                for(TouchVideoStickerMemento.StickerPoint point: stickerMemento.getStickerPoints()){
                    touchPathMap.put(point.time,new PointF(point.x,point.y));
                }
            }

            // Only the path is restored here. An existing holder is kept, and gifDuration is not
            // recomputed.
            this.path = stickerMemento.getPath();
        }
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }
}
