/*
 * Draws the project's video stickers at the current playback time and lets the user pick one by
 * touch, then drag, scale and rotate it, or record its motion over time. playTime sets nowTime and
 * redraws. onTouchEvent hit-tests the topmost sticker visible at nowTime on ACTION_DOWN, chooses
 * recording or location editing on ACTION_MOVE, and snaps the rotation and calls stopRecord on
 * ACTION_UP or ACTION_CANCEL. These steps share seletVideoSticker, scaleAndRotateMat,
 * stickerCenter, touchPoint and actionType. setVideoProject must run before any touch is accepted,
 * and the listener's onPlay and onPause drive playback while motion is recorded.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import gesture.lib.detector.touch.RotateGestureDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sticker.util.Vector2D;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TouchStickerView extends View {
    /**
     * Stickers in draw order: later entries are drawn on top, and hit tests search from the end so
     * the topmost one wins. setVideoProject replaces it with the list the project returns.
     */
    private List<VideoSticker> videoStickerList;
    /**
     * Current playback time, compared with sticker start and end times and the project duration;
     * set by playTime and playAnimText.
     */
    private long nowTime;
    /**
     * seletVideoSticker is the sticker being edited; lastSeletVideoSticker is stored on release so
     * its border can be hidden when the next ACTION_DOWN picks another sticker.
     */
    private TouchVideoSticker seletVideoSticker, lastSeletVideoSticker;
    /**
     * When non-null, onDraw draws only this sticker and skips the list.
     */
    private AnimTextSticker previewAnimText;

    private RotateGestureDetector mRotateDetector;
    private float mRotationDegrees;
    private GestureDetector mGesture;
    /**
     * Working scale and rotation matrix of the selected sticker; fetched on ACTION_DOWN only for a
     * body touch and cleared by stopRecord, so move handling skips matrix edits while it is null.
     */
    private Matrix scaleAndRotateMat;
    /**
     * touchPoint is the last processed pointer position, so move deltas are incremental;
     * stickerCenter is the position fed to addTouchPoint; mCenter is recomputed from
     * getSpriteCenter before each matrix edit.
     */
    private PointF touchPoint, sCenter, mCenter, stickerCenter;
    private float mScaleFactor = 1.f;
    private VideoProject videoProject;
    private TouchStickerListener listener;

    /**
     * Wall-clock time of ACTION_DOWN, compared with longTouchTime (1200 ms) to start recording;
     * set to -1 once a mode is chosen.
     */
    private long firstTimestamp;
    private long longTouchTime = 1200;
    /**
     * Moves from NONE to LONG_TOUCH on down, then to RECORD_ING or CHANGE_STICKER_LOCATION on
     * move, and back to NONE in stopRecord.
     */
    private ActionType actionType = ActionType.NONE;

    /**
     * Movement needed before a press becomes a drag: 1 dp, converted to pixels in iniView.
     */
    private float longTouchLocationBorder = 1f;
    /**
     * Touches are refused, and any active mode stops, within this many time units of the project's
     * end.
     */
    private long timeBorderOffset = 100;


    /**
     * When true, every move re-enters the mode check and a long press never starts recording, so
     * each move past the threshold runs the location-edit branch again.
     */
    boolean isLockLocationState;
    boolean isLockTouch = false;
    /**
     * Finger distance at the previous two-finger move; 0 means there is no baseline yet, so the
     * next two-finger move uses scale 1. It is reset on pointer down or up and on release.
     */
    private float twoTouchLength;
    /**
     * Set once two fingers move; it blocks single-finger dragging until release, so lifting one
     * finger does not make the sticker jump.
     */
    boolean isTwoTouch;

    protected enum ActionType {
        NONE,
        LONG_TOUCH,
        RECORD_ING,
        CHANGE_STICKER_LOCATION
    }

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public void setPreviewAnimText(AnimTextSticker previewAnimText) {
        this.previewAnimText = previewAnimText;
    }

    public TouchStickerView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Euclidean distance, for example (0,0) to (3,4) gives 5.
     */
    private float distance(PointF start, PointF stop) {
        float x = stop.x - start.x;
        float y = stop.y - start.y;
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * For a pure rotation by θ, value 0 is cos θ and value 1 is −sin θ, so this returns −θ rounded
     * to whole degrees; uniform scale does not change it.
     */
    private float getMatAngle(Matrix mat) {
        float[] pointArray = new float[9];
        mat.getValues(pointArray);
        float m0 = pointArray[0];
        float m1 = pointArray[1];
        double radian = Math.atan2(m1, m0);
        double angle = radian * (180 / Math.PI);
        return Math.round(angle);
    }

    /**
     * Maps the centre of the sticker's local rectangle (0,0,width,height) through its show matrix
     * at nowTime into view coordinates. It returns null without a matrix or a selection, and
     * callers dereference the result only after checking scaleAndRotateMat.
     */
    private PointF getSpriteCenter() {
        if (scaleAndRotateMat != null && seletVideoSticker != null) {
            RectF rect = new RectF(0, 0, (float) seletVideoSticker.getWidth(), (float) seletVideoSticker.getHeight());
            Matrix mat = seletVideoSticker.getShowMatrix(nowTime);
            float[] pointArray = new float[2];
            pointArray[0] = rect.centerX();
            pointArray[1] = rect.centerY();
            mat.mapPoints(pointArray);
            return new PointF(pointArray[0], pointArray[1]);
        }
        return null;
    }

    private void iniView() {
        videoStickerList = new ArrayList<VideoSticker>();
        touchPoint = new PointF();
        sCenter = new PointF();
        Context context = getContext();
        // Converts the threshold from dp to pixels once; iniView runs from each constructor, so it
        // is converted only once per view.
        longTouchLocationBorder = DisplayUtil.dip2px(context, longTouchLocationBorder);
        mRotateDetector = new RotateGestureDetector(context, new RotateListener());
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // onDown returns true so the detector keeps tracking the sequence and can report double
        // taps.
        mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap moves the topmost visible sticker under the finger to the end of
                // the list, which raises it to the top of the draw order.
                List<VideoSticker> stickers = new ArrayList<VideoSticker>(videoStickerList);
                Collections.reverse(stickers);
                VideoSticker sticker = null;
                for (VideoSticker s : stickers) {
                    if (s.getStartTime() <= nowTime && nowTime <= s.getEndTime()) {
                        if (s.contains(e.getX(), e.getY(), nowTime)) {
                            sticker = s;
                            break;
                        }
                    }
                }

                if (sticker != null) {
                    videoStickerList.remove(sticker);
                    videoStickerList.add(sticker);
                    invalidate();
                }
                return true;
            }
        });
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor = detector.getScaleFactor();
            return true;
        }
    }

    /**
     * Stores the rotate detector's per-event delta; the two-finger move branch applies it negated
     * around the sprite centre.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            mRotationDegrees = detector.getRotationDegreesDelta();
            return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (videoStickerList != null) {
            for (VideoSticker sticker : videoStickerList) {
                sticker.setCanvasWidth(w);
                sticker.setCanvasHeight(h);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLockTouch) {
            return super.onTouchEvent(event);
        }
        mGesture.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//检测认为按下时间过长
            // With no project, or within timeBorderOffset of its end, the press is refused;
            // returning false on down means the view gets no further events of that gesture.
            if (videoProject == null) {
                return false;
            }
            if (nowTime > videoProject.getDuration() - timeBorderOffset) {
                return false;
            }
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            firstTimestamp = System.currentTimeMillis();
            actionType = ActionType.LONG_TOUCH;

            // Searches a reversed copy so the last-drawn sticker visible at nowTime and containing
            // the point wins.
            List<VideoSticker> stickers = new ArrayList<VideoSticker>(videoStickerList);
            Collections.reverse(stickers);
            VideoSticker sticker = null;
            for (VideoSticker s : stickers) {
                if (s.getStartTime() <= nowTime && nowTime <= s.getEndTime()) {
                    if (s.contains(event.getX(), event.getY(), nowTime)) {
                        sticker = s;
                        break;
                    }
                }
            }
            // instanceof is also false for null, so a tap on empty space or on a plain sticker
            // returns false and keeps the old selection.
            if (!(sticker instanceof TouchVideoSticker)) {
                return false;
            }

            if (lastSeletVideoSticker != null) {
                lastSeletVideoSticker.setShowBorder(false);
            }
            seletVideoSticker = (TouchVideoSticker) sticker;
            seletVideoSticker.setShowBorder(true);

            // EDIT and CLOSE touches hand the sticker to the listener and leave scaleAndRotateMat
            // null, so later moves do not change its matrix.
            if (VideoSticker.TouchType.EDIT == seletVideoSticker.getTouchType()
                    && seletVideoSticker.isShowBorder()) {
                if ((seletVideoSticker instanceof AnimTextSticker) && null != listener) {
                    listener.onClickEidt((AnimTextSticker) seletVideoSticker);
                    invalidate();
                }
            } else if (VideoSticker.TouchType.CLOSE == seletVideoSticker.getTouchType()
                    && seletVideoSticker.isShowBorder()) {
                if ((seletVideoSticker instanceof VideoSticker) && null != listener) {
                    listener.onCloseEidt(seletVideoSticker);
                    invalidate();
                }
            } else {
                // A body touch prepares a drag: the current matrix, and a centre taken from the
                // sticker's stored point or, if it has none, the finger.
                scaleAndRotateMat = seletVideoSticker.getScaleAndRotateMat(nowTime);
                PointF selPoint = seletVideoSticker.getPointLocation(nowTime);
                stickerCenter = selPoint != null ? new PointF(selPoint.x, selPoint.y) : new PointF(touchPoint.x, touchPoint.y);
            }

            // selectSticker fires for every accepted down, including edit and close touches.
            if (null != listener && null != seletVideoSticker) {
                listener.selectSticker(seletVideoSticker);
                invalidate();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (null == stickerCenter) return false;
            // Delta since the last processed move; for example, down at (100,100) then move to
            // (104,100) gives deltaX 4, which exceeds a 3 px threshold and starts location
            // editing.
            float x = event.getX() - touchPoint.x;
            float y = event.getY() - touchPoint.y;
            float deltaX = Math.abs(x);
            float deltaY = Math.abs(y);

            stickerCenter.x += x;
            stickerCenter.y += y;

            // The time test runs first, so once 1200 ms have passed since down, even a large move
            // starts recording rather than a drag.
            if (ActionType.LONG_TOUCH == actionType || isLockLocationState) {
                if (System.currentTimeMillis() - firstTimestamp >= longTouchTime && !isLockLocationState) {
                    //主动开始录制贴纸操作
                    actionType = ActionType.RECORD_ING;
                    firstTimestamp = -1;
                    if (null != seletVideoSticker) {
                        seletVideoSticker.setChangeEndTime(true);
                    }
                    if (listener != null) {
                        listener.onPlay();
                    }

                } else if (deltaX > longTouchLocationBorder || deltaY > longTouchLocationBorder) {
                    //改变贴纸位置操作
                    actionType = ActionType.CHANGE_STICKER_LOCATION;
                    firstTimestamp = -1;

                    // Each new location state gets its own matrix, starting from the working one.
                    Matrix mat = new Matrix(scaleAndRotateMat);
                    if (seletVideoSticker != null) {
                        //贴纸操作时，如果是最末端则重新录制
                        if (Math.abs(seletVideoSticker.getEndTime() - nowTime) < 120) {
                            //如果上次是主动开始录制贴纸操作的，且擦后面一段时间内没有贴纸操作的，会继续主动录制
                            if (seletVideoSticker.isChangeEndTime()) {
                                // Editing near the sticker's end appends a state at nowTime; if
                                // the last gesture was a recording, reTouchDataEnd runs first and
                                // a true result triggers updateStickerTime.
                                if (seletVideoSticker.reTouchDataEnd(nowTime) && null != listener) {
                                    listener.updateStickerTime();
                                }
                            }
                            StickerShowState sState = new StickerShowState();
                            sState.matrix = mat;
                            sState.startTime = nowTime;
                            seletVideoSticker.addStickerLocat(sState);
                            // Later matrix edits go to the matrix just handed to the new state.
                            scaleAndRotateMat = mat;
                        }
                        //如果修改历史状态，则会删除之后所有的贴纸操作记录
                        else {
                            // Truncation starts at nowTime, so earlier location records are kept.
                            long rectifyTime = nowTime;
                            // Later location states and touch points are removed before adding, so
                            // the new state is the last one.
                            seletVideoSticker.delLaterLocation(rectifyTime);
                            seletVideoSticker.delLaterTouchLocation(rectifyTime);
                            StickerShowState sState = new StickerShowState();
                            sState.matrix = mat;
                            sState.startTime = rectifyTime;
                            seletVideoSticker.addStickerLocat(sState);
                            scaleAndRotateMat = mat;
                            if (null != seletVideoSticker) {
                                // Clearing this stops the next end edit from calling
                                // reTouchDataEnd.
                                seletVideoSticker.setChangeEndTime(false);
                            }
                        }
                    }


                }
            }
            if (seletVideoSticker != null) {
                if (ActionType.CHANGE_STICKER_LOCATION == actionType) {
                    if (scaleAndRotateMat != null) {
                        if (event.getPointerCount() >= 2) {
                            isTwoTouch = true;
                            PointF start = new PointF(event.getX(0), event.getY(0));
                            PointF stop = new PointF(event.getX(1), event.getY(1));
                            mCenter = getSpriteCenter();
                            float curLength = distance(start, stop);
                            // Scale is the ratio of finger distances between moves; for example,
                            // 200 then 220 gives 1.1. The pivot is the sprite centre.
                            mScaleFactor = twoTouchLength != 0 ? curLength / twoTouchLength : 1;

                            scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                            scaleAndRotateMat.postRotate(-mRotationDegrees, mCenter.x, mCenter.y);

                            twoTouchLength = curLength;
                        } else {
                            // A single-finger drag on the ROTATE handle scales by the ratio of
                            // distances from the centre and rotates by the angle between the old
                            // and new finger vectors; for example, centre (0,0), previous (100,0)
                            // and now (0,120) give scale 1.2 and a 90 degree angle.
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                mCenter = getSpriteCenter();
                                float dv1 = distance(mCenter, touchPoint);
                                float dv2 = distance(mCenter, new PointF(event.getX(), event.getY()));
                                mScaleFactor = dv2 / dv1;

                                Vector2D zero = new Vector2D(mCenter.x, mCenter.y);
                                Vector2D td = new Vector2D(touchPoint.x, touchPoint.y);
                                td.subtract(zero);
                                Vector2D md = new Vector2D(event.getX(), event.getY());
                                md.subtract(zero);
                                double tda = md.angleBetween(td);

                                float rotate = (float) Math.toDegrees(tda);
                                scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                                scaleAndRotateMat.postRotate(rotate, mCenter.x, mCenter.y);
                            } else if (!isTwoTouch) {
                                // A plain drag records stickerCenter as a touch point at nowTime.
                                seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
                            }
                        }
                    }
                } else if (ActionType.RECORD_ING == actionType) {
                    // While recording, each move adds a point; playTime also adds points as time
                    // advances, so a finger held still still records.
                    seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
                }
                // Updated only while a sticker is selected, so the next delta starts from here.
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
            }
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isTwoTouch = false;
            twoTouchLength = 0;
            //拖动图片个性角度留白，判定释放时图片角度是否接近某个值，进行归位
            if (null != seletVideoSticker
                    && ActionType.CHANGE_STICKER_LOCATION == actionType) {
                if (scaleAndRotateMat != null) {
                    mCenter = getSpriteCenter();
                    float angle = getMatAngle(scaleAndRotateMat);
                    // Snaps to a multiple of 90 within 10 degrees. Because getMatAngle returns the
                    // negated rotation, a sticker at 85° gives angle −85, matches i = −90, and
                    // postRotate(5) brings it to 90°. Steps are 90 apart, so at most one i
                    // matches.
                    for (int i = -360; i <= 360; i += 90) {
                        if (Math.abs(i - angle) < 10) {
                            scaleAndRotateMat.postRotate(angle - i, mCenter.x, mCenter.y);
                        }
                    }
                }
            }
            lastSeletVideoSticker = seletVideoSticker;
            // Runs after every ACTION_UP or ACTION_CANCEL: it calls onPause and clears the matrix,
            // so the next ACTION_DOWN fetches a fresh one.
            stopRecord();
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            twoTouchLength = 0;
        }
        return false;
    }

    /**
     * Calls onPause after every release, whether or not recording ran, and returns to NONE so the
     * next down fetches a fresh matrix.
     */
    private void stopRecord() {
        if (null != listener) {
            listener.onPause();
        }
        firstTimestamp = -1;
        scaleAndRotateMat = null;
        actionType = ActionType.NONE;
    }

    /**
     * Appends the sticker so it draws on top and becomes the selection; the cast requires a
     * TouchVideoSticker.
     */
    public void addVideoSticker(VideoSticker sticker) {
        if (seletVideoSticker != null) {
            seletVideoSticker.setShowBorder(false);
        }
        videoStickerList.add(sticker);
        seletVideoSticker = lastSeletVideoSticker = (TouchVideoSticker) sticker;
        invalidate();
    }

    /**
     * Hides every border and clears the current selection; lastSeletVideoSticker is kept.
     */
    public void cancelSelectVideoSticker() {
        for (int i = 0; i < videoStickerList.size(); i++) {
            videoStickerList.get(i).setShowBorder(false);
        }
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Shows a border only on the given sticker; the cast requires a TouchVideoSticker.
     */
    public void selectVideoSticker(VideoSticker sticker) {
        cancelSelectVideoSticker();
        seletVideoSticker = (TouchVideoSticker) sticker;
        seletVideoSticker.setShowBorder(true);
    }

    /**
     * Removes the sticker from the list before releasing it, clears any outside touch listener and
     * drops the selection.
     */
    public void delVideoSticker(VideoSticker sticker) {
        videoStickerList.remove(sticker);
        sticker.release();
        setOnTouchListener(null);
        if (seletVideoSticker != null) {
            seletVideoSticker.setShowBorder(false);
        }
        seletVideoSticker = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (previewAnimText == null) {
            for (VideoSticker sticker : videoStickerList) {
                if (sticker.getStartTime() <= nowTime && nowTime <= sticker.getEndTime()) {
                    sticker.draw(canvas, nowTime);
                }
            }
        } else {
            previewAnimText.draw(canvas, nowTime);
        }
    }

    /**
     * Advances time only while a preview is set.
     */
    public void playAnimText(long nowTime) {
        if (previewAnimText != null) {
            this.nowTime = nowTime;
            invalidate();
        }
    }

    /**
     * Near the project's end any active mode is stopped; otherwise a recording gets one point per
     * tick at the current centre.
     */
    public void playTime(long nowTime) {
        this.nowTime = nowTime;
        if (null != videoProject) {
            if (nowTime > videoProject.getDuration() - timeBorderOffset) {
                if (actionType != ActionType.NONE) {
                    stopRecord();
                }
            } else if (ActionType.RECORD_ING == actionType && null != seletVideoSticker && null != stickerCenter) {
                seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
            }
        }
        invalidate();
    }

    public void setLockLocationState(boolean lockLocationState) {
        this.isLockLocationState = lockLocationState;
    }

    /**
     * vp is dereferenced, so it must be non-null.
     */
    public void setVideoProject(VideoProject vp) {
        videoProject = vp;
        videoStickerList = videoProject.getVideoStickers();
    }

    public boolean isLockLocationState() {
        return isLockLocationState;
    }

    /**
     * onPlay and onPause bracket a recording; updateStickerTime follows a successful
     * reTouchDataEnd.
     */
    public interface TouchStickerListener {
        void onPlay();

        void onPause();

        void updateStickerTime();

        void selectSticker(VideoSticker sticker);

        void onClickEidt(AnimTextSticker sticker);

        void onCloseEidt(VideoSticker sticker);
    }

    /**
     * When true, touches go straight to View's default handling and no sticker can be picked.
     */
    public void setLockTouch(boolean lockTouch) {
        this.isLockTouch = lockTouch;
    }
}
