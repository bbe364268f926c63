/*
 * Draws video stickers for the current playback time and lets the user select, drag, scale and
 * rotate, or close one by touch. playTime sets the time that both onDraw and onTouchEvent use to
 * pick visible stickers (start <= time <= end), and it clears each sticker's changed-location
 * flag. A DOWN on a sticker that shows its border stores that sticker's StickerShowState in nowSL.
 * The MOVE events that follow post translate, or scale and rotate, onto that state's matrix. The
 * listener gets touch, selection and close callbacks.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.sticker.util.Vector2D;

public class DrawStickerView extends View {
    /**
     * Drawn and hit-tested in list order. The getter hands out this live list, and the setter
     * swaps the reference without redrawing.
     */
    private List<VideoSticker> videoStickerList;
    /**
     * Sticker picked by the last DOWN; add and delete clear it.
     */
    private VideoSticker seletVideoSticker;
    private DrawStickerListener listener;
    /**
     * Playback time from playTime, compared with each sticker's start and end times.
     */
    private long nowTime;
    /**
     * Last touch position. Each MOVE measures its delta from here and then overwrites it, so every
     * event applies only the change since the previous one.
     */
    private PointF touchPoint;
    private float mScaleFactor = 1;
    /**
     * mCenter is recomputed from the matrix on every rotate move; sCenter is a copy taken at DOWN
     * on the rotate handle.
     */
    private PointF mCenter, sCenter;
    /**
     * Show state whose matrix MOVE events mutate in place.
     */
    private StickerShowState nowSL;

    /**
     * Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    private float distance(PointF p1, PointF p2) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;

        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Maps the centre of the untransformed frame (0,0,w,h) through nowSL's matrix. For example, a
     * 100x50 sticker translated by (10,20) has centre (50,25) mapped to (60,45). Returns null with
     * no state or selection.
     */
    private PointF getSpriteCenter() {
        PointF pf = null;
        if (nowSL != null && seletVideoSticker != null) {
            RectF frame = new RectF(0, 0, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());
            Matrix m = nowSL.matrix;
            float[] ft = new float[]{frame.centerX(), frame.centerY()};
            m.mapPoints(ft);
            pf = new PointF(ft[0], ft[1]);
        }
        return pf;
    }

    public DrawStickerView(Context context) {
        super(context);
        iniView();
    }

    public DrawStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        videoStickerList = new ArrayList<>();
        touchPoint = new PointF();

        sCenter = new PointF();
    }

    /**
     * A new sticker drops any selection so no stale sticker stays active.
     */
    public void addVideoSticker(VideoSticker videoSticker) {
        videoStickerList.add(videoSticker);
        seletVideoSticker = null;
        invalidate();
    }

    /**
     * Releases the sticker after removing it, so callers must not use it afterwards.
     */
    public void delVideoSticker(VideoSticker videoSticker)
    {
        videoStickerList.remove(videoSticker);
        videoSticker.release();
        seletVideoSticker=null;
        invalidate();
    }

    public List<VideoSticker> getVideoStickerList() {
        return videoStickerList;
    }

    public void setVideoStickerList(List<VideoSticker> videoStickerList) {
        this.videoStickerList = videoStickerList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later stickers in the list are painted over earlier ones.
        for (VideoSticker s : videoStickerList) {
            if (s.getStartTime() <= nowTime && nowTime <= s.getEndTime()) {
                s.draw(canvas, nowTime);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Fires on every DOWN, before any hit test.
            if (listener != null) {
                listener.onTouch();
            }
            // The first hit with a border returns true at once. Hits without a border notify
            // selection but keep looping, so a later hit overwrites the selection. If no bordered
            // sticker is hit, false is returned and Android sends this view no further events of
            // that gesture.
            for (VideoSticker s : videoStickerList) {
                if (s.getStartTime() <= nowTime && nowTime <= s.getEndTime()) {
                    if (s.contains(event.getX(), event.getY(), nowTime)) {
                        seletVideoSticker = s;
                        if (seletVideoSticker.isShowBorder()) {
                            nowSL = seletVideoSticker.getPreviousStickerLocation(nowTime);
                            StickerShowState nl = seletVideoSticker.getLastStickerLocation();
                            // Until the sticker is moved after the last playTime, a state other
                            // than the last gets the matrix shown at nowTime, so edits start from
                            // what is on screen.
                            if (!seletVideoSticker.isChangeLocation() && nl != nowSL) {
                                nowSL.matrix = s.getShowMatrix(nowTime);
                            }
                            touchPoint.x = event.getX();
                            touchPoint.y = event.getY();
                            // Keeps later DOWNs, until the next playTime, from resetting the
                            // matrix being edited.
                            seletVideoSticker.setChangeLocation(true);
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                                mCenter = getSpriteCenter();
                                if (mCenter != null && sCenter != null) {
                                    sCenter.set(mCenter.x, mCenter.y);
                                }
                            } else if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.CLOSE) {
                                // Close removes only this show state and reports it; the sticker
                                // stays in the list.
                                if (nowSL != null) {
                                    seletVideoSticker.delStickerLocation(nowSL);
                                    if(listener!=null)
                                    {
                                        listener.onClose(seletVideoSticker);
                                    }
                                }
                            }
                            return true;
                        } else {
                            if (listener != null) {
                                listener.selectSticker(seletVideoSticker);
                                invalidate();
                            }
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Offset from the previous event, used by the drag branch.
            float xDistance = event.getX() - touchPoint.x;
            float yDistance = event.getY() - touchPoint.y;

            if (seletVideoSticker != null && nowSL != null) {
                mCenter = getSpriteCenter();
                if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {
                    // Scale is the ratio of distances from the centre. With the centre at (0,0),
                    // the previous touch at (30,40) and the new one at (60,80), d1=50 and d2=100,
                    // so the factor is 2. Both scale and rotation pivot on the centre, which keeps
                    // it fixed.
                    float d1 = distance(mCenter, touchPoint);
                    float d2 = distance(mCenter, new PointF(event.getX(), event.getY()));
                    mScaleFactor = d2 / d1;
                    Vector2D position = new Vector2D(mCenter.x, mCenter.y);
                    Vector2D line_start = new Vector2D(touchPoint.x, touchPoint.y);
                    line_start.subtract(position);
                    Vector2D line_end = new Vector2D(event.getX(), event.getY());
                    line_end.subtract(position);
                    float angle = (float) Math.toDegrees(line_end.angleBetween(line_start));
                    nowSL.matrix.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);
                    nowSL.matrix.postRotate(angle, mCenter.x, mCenter.y);

                } else {
                    // Any other touch type drags the sticker by the delta.
                    nowSL.matrix.postTranslate(xDistance, yDistance);
                }
            }

            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            invalidate();

            return true;
        }
        return false;
    }

    /**
     * A new time re-enables reading each sticker's shown matrix on the next DOWN, then redraws.
     */
    public void playTime(long time) {
        nowTime = time;
        for (VideoSticker s : videoStickerList) {
            s.setChangeLocation(false);
        }
        invalidate();
    }

    public void setListener(DrawStickerListener listener) {
        this.listener = listener;
    }

    public interface DrawStickerListener {
        public void selectSticker(VideoSticker videoSticker);

        public void changeLocation();

        public void onTouch();

        public void onClose(VideoSticker videoSticker);
    }
}
