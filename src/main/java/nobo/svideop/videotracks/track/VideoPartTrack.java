/*
 * Draws one video or picture segment on a timeline as a row of thumbnail cells, with a duration
 * label, a border and an attached transition track. setVideoPart must run before update, and
 * update before draw. update turns the part's length and pxTimeScale into a width, raises it to a
 * minimum for the track type, picks the left padding from the transition state, sets location, and
 * stores the part's start and end times. updateVideoIcons gathers frames for cells near the
 * visible range and asks BitmapPool to capture the missing ones; its callback fills FrameCache,
 * which draw then reads by path and time. Position and movement calls take the lock on this object
 * and are passed on to the transition track.
 */
package nobo.svideop.videotracks.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.BitmapPool;
import nobo.svideop.videotracks.FrameCache;
import nobo.svideop.videotracks.TracksConfig;

/**
 * 视频轨道
 */
public class VideoPartTrack extends TrackPart {
    private VideoPart videoPart;
    private String videoPath;
    protected Context context;
    private Paint paint;
    private BitmapPool capture;
    protected RectF drawPartRect;
    private FrameCache videoTrackIconPool;

    private Rect lastBmpRect;
    private RectF lastDrawRect;
    /**
     * Times in ms of the part's first and last frame (frame index times frame duration). update
     * sets them and roughFind reads them.
     */
    private long startTime, endTime;

    /**
     * Durations are formatted as if they were dates. The whole-hour offset on the seconds and
     * minutes formatters leaves those fields alone. The hour formatter uses GMT+00:00, so its H
     * field equals the elapsed hours.
     */
    private SimpleDateFormat formatter1;
    private SimpleDateFormat formatter2;
    private SimpleDateFormat formatter3;
    private SimpleDateFormat formatter0;//小于10s的

    //时长标题高度
    private float textHeight = 12;
    private float textRightPadding = 4;

    private Paint selectPaint;
    private Paint timePaint;

    private TrackType videoTrackType = TrackType.VIDEO;
    /**
     * These are dp values here; the constructor overwrites them with pixels. update clamps the
     * drawn width to them.
     */
    private int minVideoTrackWidth = 18;//视频轨道最短的宽度
    private int minImageTrackWidth = 12;//图片轨道最短的宽度


    /**
     * When true, draw finds thumbnails with roughFind over the path's cached frame list instead of
     * an exact findFrame per cell.
     */
    private boolean isRoughFind = false;
    protected int selectStrokeWidth = 2;
    protected int graySelectStrokeWidth = 1;
    /**
     * Space kept left of the thumbnails for the transition track. update switches leftPadding
     * between this, smallPadding and leftNoTransPadding.
     */
    protected int leftDefaultPadding = 36;
    private int rightDefaultPadding = 0;
    /**
     * 没有转场时候左边空间
     */
    private int leftNoTransPadding = 6;
    private boolean isEnableChangeSmallTrans = true;
    protected int smallPadding = 12;

    //转场轨道
    protected TransitionTrackPart transTrack;
    //如果为true则，显示移动中布局
    private boolean isWaitMobile = false;
    //移动中的轨道宽度
    private int mobileTrackWidth = 60;
    private Paint movePaint;
    private boolean isMove;


    /**
     * TracksConfig.context must be set before construction, because every dp2px call here needs
     * it.
     */
    public VideoPartTrack() {

        this.context = TracksConfig.context;

        // Each dp field is converted in place, so from here on it holds pixels.
        leftDefaultPadding = DisplayUtil.dp2px(context, leftDefaultPadding);
        rightDefaultPadding = DisplayUtil.dp2px(context, rightDefaultPadding);
        smallPadding = DisplayUtil.dp2px(context, smallPadding);
        leftNoTransPadding = DisplayUtil.dp2px(context, leftNoTransPadding);
        trackHeight = DisplayUtil.dp2px(context, 53f);
        leftPadding = leftDefaultPadding;
        rightPadding = rightDefaultPadding;

        selectStrokeWidth = DisplayUtil.dp2px(context, selectStrokeWidth);
        graySelectStrokeWidth = DisplayUtil.dp2px(context, graySelectStrokeWidth);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#6E6E6E"));

        timePaint = new Paint();
        timePaint.setColor(Color.parseColor("#ffffc831"));
        timePaint.setTypeface(TracksConfig.titleTypeface);
        timePaint.setTextSize(DisplayUtil.dp2px(context, 12f));
        timePaint.setShadowLayer(10, 2, 2, Color.parseColor("#ffffc831"));
        textHeight = DisplayUtil.dp2px(context, textHeight);
        textRightPadding = DisplayUtil.dp2px(context, textRightPadding);

        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(selectStrokeWidth);
        selectPaint.setColor(Color.parseColor("#FFCF18"));

        movePaint = new Paint();
        movePaint.setStyle(Paint.Style.STROKE);
        movePaint.setStrokeWidth(DisplayUtil.dp2px(context, 1f));
        movePaint.setColor(Color.parseColor("#FFDD00"));

        drawPartRect = new RectF();
        lastDrawRect = new RectF();
        lastBmpRect = new Rect();

        capture = BitmapPool.getInstance();
        videoTrackIconPool = FrameCache.getInstance();

        minVideoTrackWidth = DisplayUtil.dp2px(context, minVideoTrackWidth);
        minImageTrackWidth = DisplayUtil.dp2px(context, minImageTrackWidth);
        mobileTrackWidth = DisplayUtil.dp2px(context, mobileTrackWidth);


        transTrack = createTransTrack();

        formatter0 = new SimpleDateFormat("s", Locale.US);
        formatter0.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter1 = new SimpleDateFormat("ss", Locale.US);//小于60s的
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);//大于60s 小于1小时
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter3 = new SimpleDateFormat("H:mm:ss", Locale.US);//大于一小时
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

    }


    @Override
    public void changeEndTime(long endTime) {

    }

    @Override
    public void changeStartTime(long startTime) {

    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return false;
    }


    /**
     * Example: validTrackWidth 250 px and capture size 100 give 3 cells at x offsets 0, 100 and
     * 200, and drawIcon clips the third cell to 50 px. For a 2500 ms part the times are start,
     * start+833 and start+1666.
     */
    @Override
    public void draw(Canvas canvas) {
        // The border rectangle leaves out the padding, so it frames only the thumbnail area.
        drawPartRect.set(location.left + leftPadding, location.top, location.right - rightPadding, location.bottom);
        float mCaptureSize = capture.getCaptureSize();
        // Cells start after leftPadding. rightPosition marks the end of the valid width, which
        // drawIcon uses to clip the last cell.
        float currentPosition = this.getLeftValue() + leftPadding;
        float rightPosition = (float) (currentPosition + validTrackWidth);
        // The +1 covers a partial last cell. When the width divides exactly, the extra cell starts
        // at rightPosition and drawIcon draws nothing for it.
        int imgNumber = (int) (validTrackWidth / mCaptureSize) + 1;


        Bitmap lastBmp = null;
        long startFrameTime = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());
        double tTime = videoPart.getLengthInTime() / (double) imgNumber;
        long frameTimeInterval = (long) (tTime);


        List<FrameCache.Frame> cacheFrames = videoTrackIconPool.getFramesByPath(videoPath);


        for (int i = 0; i < imgNumber; i++) {

            // Only cells within three capture widths of the visible range are looked up and drawn;
            // the others only move x forward.
            if (visibleStart - mCaptureSize * 3 <= currentPosition && currentPosition <= visibleEnd + mCaptureSize * 3) {

                FrameCache.Frame frame;

                if (isRoughFind) {
                    frame = roughFind(cacheFrames, startFrameTime + (frameTimeInterval * i));
                } else {
                    frame = videoTrackIconPool.findFrame(videoPath, startFrameTime + (frameTimeInterval * i));
                }

                Bitmap thumb = null;
                if (frame != null && frame.bitmap != null) {
                    thumb = frame.bitmap;
                }

                // A missing or recycled thumbnail takes the previous cell's bitmap, so a gap
                // repeats its left neighbour. A gap in the first drawn cell stays empty because
                // lastBmp is still null.
                if (thumb == null || thumb.isRecycled()) {
                    thumb = lastBmp;
                }

                drawIcon(canvas, thumb, currentPosition, mCaptureSize, rightPosition);
                lastBmp = thumb;

            }
            currentPosition += mCaptureSize;
        }
        drawTextTime(canvas);

        if (this.isMove) {
            canvas.drawRect(drawPartRect, movePaint);
        }
        if (isSelect) {
            selectPaint.setStrokeWidth(this.selectStrokeWidth);
            selectPaint.setColor(Color.parseColor("#FFCF18"));
        } else {
            selectPaint.setStrokeWidth(this.graySelectStrokeWidth);
            selectPaint.setColor(Color.parseColor("#333333"));
        }
        // The border follows the thumbnail paint's alpha, which setAlpha and setMove change.
        selectPaint.setAlpha(paint.getAlpha());
        canvas.drawRect(drawPartRect, selectPaint);

        // The transition track is drawn last, so it sits on top of the thumbnails and border.
        if (transTrack != null) {
            transTrack.draw(canvas);
        }


    }

    /**
     * Cached frame positions count 5-second steps (ms / 1000 / 5). Example: a part spanning
     * 12000–30000 ms gives steps 2..6, and a request at 17000 ms gives step 3. The first frame in
     * list order inside 2..6 with a position of at least 3 wins. Otherwise the exact findFrame
     * lookup is used.
     */
    private FrameCache.Frame roughFind(List<FrameCache.Frame> cacheFrames, long startFrameTime) {

        FrameCache.Frame cacheFrame = null;
        long startTime = (long) (this.startTime / 1000.0 / 5.0);
        long endTime = (long) (this.endTime / 1000.0 / 5.0);


        for (FrameCache.Frame frame : cacheFrames) {
            if (startTime <= frame.position && frame.position <= endTime) {
                if (frame.position >= startFrameTime / 1000 / 5) {
                    cacheFrame = frame;
                    break;
                }
            }
        }

        if (cacheFrame != null) {
            return cacheFrame;
        }

        return videoTrackIconPool.findFrame(videoPath, startFrameTime);
    }


    /**
     * The bitmap's own lock holds the recycled check and the draw together. The bitmap is drawn at
     * location.top at its own height.
     */
    private void drawIcon(Canvas canvas, Bitmap bitmap, float currentX, float bitmapWidth, float rightX) {

        if (bitmap == null) {
            return;
        }
        synchronized (bitmap) {
            if (bitmap.isRecycled()) {
                return;
            }

            // Clip example: currentX 200, width 100, rightX 250 gives rw 50, so the left 50 px of
            // the bitmap go into x 200–250. A cell that starts at or past rightX gives rw ≤ 0 and
            // nothing is drawn.
            if ((currentX + bitmapWidth) > rightX) {
                float rw = rightX - currentX;
                if (0 < rw && rw <= bitmapWidth) {
                    lastBmpRect.set(0, 0, (int) rw, bitmap.getHeight());
                    lastDrawRect.set(currentX, this.location.top, rw + currentX, this.location.top + bitmap.getHeight());
                    canvas.drawBitmap(bitmap, lastBmpRect, lastDrawRect, paint);
                }

            } else
                canvas.drawBitmap(bitmap, currentX, this.location.top, paint);
        }


    }


    /**
     * Examples: 9500 ms gives "9s", 45000 gives "45s", 125000 gives "02:05" and 3725000 gives
     * "1:02:05".
     */
    private void drawTextTime(Canvas canvas) {
        Rect bounds = new Rect();

        long lengthInTime = (long) videoPart.getLengthInTime();
        String timeText;

        if (lengthInTime < 10000) {
            timeText = formatter0.format(lengthInTime) + "s";
        } else {
            if (lengthInTime < 60000) {
                timeText = formatter1.format(lengthInTime) + "s";
            } else {
                if (lengthInTime < 3600000) {
                    timeText = formatter2.format(lengthInTime);
                } else {
                    timeText = formatter3.format(lengthInTime);
                }
            }
        }

        timePaint.getTextBounds(timeText, 0, timeText.length(), bounds);

        // The label is drawn only when the valid width holds the text plus its padding and also
        // exceeds the video minimum.
        if (this.validTrackWidth > bounds.width() + textRightPadding && this.validTrackWidth > this.minVideoTrackWidth) {
            // Right-aligned inside the thumbnail area. Because bounds.top is negative, subtracting
            // it places the text's top edge textHeight above the track bottom.
            canvas.drawText(timeText, (float) (location.left + trackWidth - getRightPadding() - timePaint.measureText(timeText) - textRightPadding)
                    , location.top + trackHeight - textHeight - bounds.top, timePaint);
        }


    }


    /**
     * The type chosen here decides which minimum width applies. The source path is the FrameCache
     * key for every lookup.
     */
    public void setVideoPart(VideoPart videoPart) {
        synchronized (this){
            this.videoPart = videoPart;
            videoTrackType = videoPart instanceof ImageVideoPart ? TrackType.PICTURE : TrackType.VIDEO;
            this.videoPath = videoPart.getVideoSource().getPath();
            if (transTrack != null) {
                transTrack.setVideoPart(videoPart);
            }
        }

    }

    @Override
    public void update() {
        totalTime = (long) videoPart.getLengthInTime();


        // The whole length is scaled, fractions of a second included: a 2500 ms part at 100 px/s
        // is 250 px wide before the minimum-width clamp.
        validTrackWidth = isWaitMobile ? mobileTrackWidth : (totalTime / 1000f) * pxTimeScale;
        // Example: a 100 ms video at 100 px/s would be 10 px and is raised to minVideoTrackWidth.
        // Pictures use the smaller minImageTrackWidth.
        if (videoTrackType == TrackType.VIDEO) {
            if (validTrackWidth < minVideoTrackWidth) {
                validTrackWidth = minVideoTrackWidth;
            }
        } else if (videoTrackType == TrackType.PICTURE) {
            if (validTrackWidth < minImageTrackWidth) {
                validTrackWidth = minImageTrackWidth;
            }
        }

        int minValidWidth = videoTrackType == TrackType.VIDEO ? minVideoTrackWidth : minImageTrackWidth;
        int transMoveLimitPadding = DisplayUtil.dp2px(context, 10f);
        if (isWaitMobile) {
            this.leftPadding = smallPadding;
        } else {
            if (transTrack != null) {
                // The transition shrinks when the width is within 10 dp of the type's minimum,
                // unless the caller turned this off.
                if (isEnableChangeSmallTrans) {
                    transTrack.setSmall(validTrackWidth < minValidWidth + transMoveLimitPadding);
                }

                transTrack.update();
                //设置leftPadding
                if (transTrack.isValidTrans() && !transTrack.isHideTrans()) {
                    leftPadding = transTrack.isSmall() ? smallPadding : leftDefaultPadding;
                } else {
                    leftPadding = leftNoTransPadding;
                }


            } else {
                leftPadding = leftDefaultPadding;
            }
        }

        // trackWidth includes both paddings, so location spans the padding areas as well as the
        // thumbnails.
        trackWidth = validTrackWidth + leftPadding + rightPadding;
        location.set(0, 0, (float) trackWidth, trackHeight);


        // These are stored for roughFind, which runs during the next draw.
        startTime = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());
        endTime = Math.round(videoPart.getEndFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());

    }

    public void setEnableChangeSmallTrans(boolean enableChangeSmallTrans) {
        isEnableChangeSmallTrans = enableChangeSmallTrans;
    }

    public boolean isEnableChangeSmallTrans() {
        return isEnableChangeSmallTrans;
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        if (transTrack != null) {
            transTrack.setAlpha(alpha);
        }
    }

    public void setWaitMobile(boolean waitMobile) {
        isWaitMobile = waitMobile;
    }

    public boolean isWaitMobile() {
        return isWaitMobile;
    }

    public void setTimeAlpha(int timeAlpha) {
        timePaint.setAlpha(timeAlpha);
    }

    public void setHideTrans(boolean hideTrans) {
        if (transTrack != null) {
            transTrack.setHideTrans(hideTrans);
        }
    }

    @Override
    public void postCenterMobile(float mdx, float mdy) {

    }

    /**
     * The px-per-second scale at which a video part reaches its minimum width. Example: a 54 px
     * minimum and 2000 ms give 27 px/s. With totalTime 0 the float division gives infinity.
     */
    public float getMinPxTimeScale() {
        return this.minVideoTrackWidth / (this.totalTime / 1000.0f);
    }

    public boolean testMinValidWidth(float pxTimeScale) {
        // The argument is used as a px-per-second scale, as in update. This returns true when the
        // result would fall below the minimum width for this track type.
        float validTrackWidth = (totalTime / 1000f) * pxTimeScale;
        if (videoTrackType == TrackType.VIDEO) {
            if (validTrackWidth < minVideoTrackWidth) {
                return true;
            }
        } else if (videoTrackType == TrackType.PICTURE) {
            if (validTrackWidth < minImageTrackWidth) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void postTopMobile(float mdy) {
        synchronized (this){
            super.postTopMobile(mdy);
            if (transTrack != null) {
                transTrack.postTopMobile(mdy);
            }
        }

    }

    @Override
    public void setTopMobile(float topMobile) {

    }

    @Override
    public void postLeftThumb(float mdx) {

    }

    @Override
    public void postRightThumb(float mdx) {

    }

    public void setRoughFind(boolean isRoughFind) {
        this.isRoughFind = isRoughFind;
    }

    public void setMove(boolean isMove) {
        this.isMove = isMove;
        // While moving, the thumbnails drop to alpha 200; draw gives the border the same alpha.
        paint.setAlpha(isMove ? 200 : 255);
    }

    public boolean isMove() {
        return isMove;
    }

    public TransitionTrackPart getTransTrack() {
        return transTrack;
    }

    /**
     * Subclasses can supply another transition type. Every use of transTrack checks for null
     * first.
     */
    protected TransitionTrackPart createTransTrack() {
        return new TransitionTrackPart();
    }


    /**
     * Centres the transition in the left padding gap and vertically in the track. Example: left
     * 100, padding 36 and width 24 give tL = 106.
     */
    private void updateTransTrack() {
        synchronized (this){
            if (transTrack != null) {

                double left = this.getLeftValue();
                double leftPaddingWidth = this.leftPadding;
                double transWidth = transTrack.getTrackWidth();

                float tL = (float) (left + (leftPaddingWidth - transWidth) / 2.0);
                float tT = (this.getTopValue() + (this.getTrackHeight() - this.transTrack.getTrackHeight()) / 2.0f);

                this.transTrack.postLocationData(tL, tT, (float) transTrack.getTrackWidth() + tL, transTrack.getTrackHeight() + tT);
            }

        }

    }

    @Override
    public void postLocationData(float left, float top, float right, float bottom) {
        synchronized (this){
            super.postLocationData(left, top, right, bottom);
            // The transition position depends on the new left and top, so it is recomputed after
            // the superclass stores them.
            updateTransTrack();

        }

    }

    @Override
    public void postLeftMobile(float mdx) {
        synchronized (this){
            super.postLeftMobile(mdx);
            if (transTrack != null) {
                transTrack.postLeftMobile(mdx);
            }
        }

    }

    @Override
    public void postRightMobile(float mdx) {
        synchronized (this){
            super.postRightMobile(mdx);
            if (transTrack != null) {
                transTrack.postRightMobile(mdx);
            }
        }

    }

    @Override
    public void setBottomMoblie(float bottomMoblie) {

    }

    /**
     * The location is shifted directly and the transition moves by the same delta.
     * updateTransTrack is not called here.
     */
    @Override
    public void movePart(float dx, float dy) {
        synchronized (this){
            location.left += dx;
            location.right += dx;
            location.top += dy;
            location.bottom += dy;

            if (transTrack != null) {
                transTrack.movePart(dx, dy);
            }
        }
    }

    /**
     * Returns an empty list when the track is not visible. Frames without a bitmap stay in the
     * returned list while their capture is pending.
     */
    public List<FrameCache.Frame> updateVideoIcons() {
        synchronized (this){
            List<FrameCache.Frame> visibleFrames = new ArrayList<>();
            if (isVisible) {


                int mCaptureSize = capture.getCaptureSize();
                int imgNumber = (int) (validTrackWidth / mCaptureSize) + 1;
                int currentPosition = (int) this.getLeftValue();
                long startFrameTime = Math.round(videoPart.getStartFrameIndex() * videoPart.getVideoSource().getFrameDurationMs());

                double tTime = videoPart.getLengthInTime() / (double) imgNumber;
                // The interval is rounded here, while draw truncates it.
                long frameTimeInterval = Math.round(tTime);


                for (int i = 0; i < imgNumber; i++) {
                    long fTime = startFrameTime + (frameTimeInterval * i);
                    if (visibleStart - mCaptureSize * 3 <= currentPosition && currentPosition <= visibleEnd + mCaptureSize * 3) {
                        FrameCache.Frame frame = videoTrackIconPool.findFrame(videoPath, fTime);
                        if (frame == null) {
                            // A placeholder frame holds the 5-second step, e.g. 17000 ms → 17 /
                            // 5.0 = 3.4 → 3, which is the position the capture is requested for.
                            frame = new FrameCache.Frame(videoPath, Math.round(fTime / 1000L / 5.0F));
                        }
                        visibleFrames.add(frame);
                    }
                    currentPosition += mCaptureSize;
                }

                List<FrameCache.Frame> reverseList = new ArrayList<>(visibleFrames);
                Collections.reverse(reverseList);

                // The loop runs over a copy, so removing recycled frames from visibleFrames does not
                // throw ConcurrentModificationException. Capture requests go from the rightmost
                // cell back to the leftmost.
                for (FrameCache.Frame frame : reverseList) {
                    if (frame.bitmap == null) {
                        //抽取帧
                        capture.captureFrame(videoPart, frame.position, frameInfo -> {
                            FrameCache.Frame frame1 = new FrameCache.Frame(frameInfo.getVideoPath(), frameInfo.getPosition());
                            if (videoTrackIconPool.addFrame(frame1)) {
                                videoTrackIconPool.loadBitmapAsync(frame1, frameInfo);
                            }
                        });
                    } else if (frame.bitmap.isRecycled()) {
                        // Recycled frames are left out of the returned list, but no new capture is
                        // requested for them here.
                        visibleFrames.remove(frame);
                    }
                }
            }
            return visibleFrames;
        }

    }


    @Override
    public boolean contains(TrackPart trackPart) {
        return false;
    }

    /**
     * 视频轨道类型
     */
    public enum TrackType {
        VIDEO,//视频
        PICTURE//图片
    }

}
