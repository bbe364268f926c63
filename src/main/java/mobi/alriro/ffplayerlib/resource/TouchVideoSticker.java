/*
 * Moves a sticker along a finger path recorded as time-keyed points while its scale and rotation
 * blend between the inherited keyframe states in locationList. addTouchPoint keeps touchPathMap
 * sorted by ascending time and drops points at or after each new time, so re-recording overwrites
 * the rest of the path. getPointLocation picks the path point for a time, and getShowMatrix blends
 * the two neighbouring keyframe matrices and then moves the sticker's mapped center onto that
 * point. The blend fraction comes from an ObjectAnimator that writes changeNextScale through its
 * setter, so the fraction is eased rather than linear. The memento methods copy times, canvas
 * size, types, keyframes and the path, in that order.
 */
package mobi.alriro.ffplayerlib.resource;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

/**
 * 手指touch的图片类对象
 */
public class TouchVideoSticker extends VideoSticker {
    //按时间记录的拖动轨迹坐标点
    protected final LinkedHashMap<Long, PointF> touchPathMap;
    /**
     * When true, each addTouchPoint moves endTime to 100 ms after the new point's time.
     */
    private boolean isChangeEndTime;//数据改变是否需要改变结束时间

    //控制动画调整到下一个的比例
    private ObjectAnimator animator;
    /**
     * Written by the animator through setChangeNextScale during setCurrentPlayTime, then read
     * right away as the 0..1 blend fraction.
     */
    private float changeNextScale;

    public TouchVideoSticker(Context context) {
        super(context);
        isShowAnchor = false;//TouchVideoSticker不需要显示锚点
        touchPathMap = new LinkedHashMap<>();

        // The animator finds setChangeNextScale by the property name "changeNextScale", so the
        // setter must keep that name.
        animator = ObjectAnimator.ofFloat(this, "changeNextScale", 0.0f, 1.0f);
        animator.setRepeatCount(1);
        animator.setInterpolator(new AccelerateInterpolator());

    }

    /**
     * 增加一个拖动点
     *
     * @param px 像素点x
     * @param py 像素点y
     */
    public void addTouchPoint(float px, float py, long time) {
        // The map is locked while it is trimmed, extended and rebuilt in sorted order.
        synchronized (touchPathMap) {
            if (touchPathMap.size() > 0) {
                List<Map.Entry<Long, PointF>> infoIds = new ArrayList<>(this.touchPathMap.entrySet());
                // A point earlier than the first recorded one discards the whole path: with
                // {100,200,300}, a point at 50 leaves only {50}.
                if (infoIds.get(0).getKey() > time)//删除在此之前的touch
                    touchPathMap.clear();
            }

            if (touchPathMap.size() > 0) {
                // Drops existing points at or after the new time: with {100,200,300}, a point at
                // 250 gives {100,200,250}.
                delLaterTouchLocation(time);//删除所有后面的点
            }

            // A LinkedHashMap keeps insertion order, so the entries are sorted by time and
            // reinserted so that lookups can walk the map in time order.
            touchPathMap.put(time, new PointF(px, py));
            List<Map.Entry<Long, PointF>> infoIds = new ArrayList<>(this.touchPathMap.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<Long, PointF>>() {
                @Override
                public int compare(Map.Entry<Long, PointF> o1, Map.Entry<Long, PointF> o2) {
                    return (int) (o1.getKey() - o2.getKey());
                }
            });
            touchPathMap.clear();
            for (Map.Entry<Long, PointF> entry : infoIds) {
                touchPathMap.put(entry.getKey(), entry.getValue());
            }
        }

        if (isChangeEndTime) {
            setEndTime(time + 100);
        }
    }

    @Override
    public TouchVideoStickerMemento createMemento() {
        TouchVideoStickerMemento memento = new TouchVideoStickerMemento();

        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);

        memento.setTouchType(touchType);
        memento.setImageType(imageType);

        memento.setSrcFilePath(srcFilePath);

        for (StickerShowState showState : locationList) {
            memento.addLocationMemento(showState.createMemento());
        }

        if (touchPathMap != null) {
            for (Map.Entry<Long, PointF> entry : touchPathMap.entrySet()) {
                memento.addTouchPath(entry.getKey(), entry.getValue().x, entry.getValue().y);
            }
        }
        return memento;
    }

    //删相对于给定时间之后的移动路径
    public void delLaterTouchLocation(long time) {
        // Not synchronized itself; addTouchPoint calls it while holding the lock on the map.
        Iterator<Map.Entry<Long, PointF>> iterator = touchPathMap.entrySet().iterator();
        // lastInfo and lastPoint end up holding the last entry visited, which is the latest one
        // when the map is sorted. If every point is removed, that entry is put back. On an empty
        // map, a point at time 0 at the origin is inserted.
        Long lastInfo = 0L;//必须留一个，不能全部删除
        PointF lastPoint = new PointF(0f, 0f);
        while (iterator.hasNext()) {
            Map.Entry<Long, PointF> info = iterator.next();
            lastInfo = info.getKey();
            lastPoint = info.getValue();
            if (info.getKey() >= time) {//删除所有大于等于传入时间的轨迹
                iterator.remove();
            }
        }
        if (touchPathMap.size() < 1)//必须留一个，不能全部删除
            touchPathMap.put(lastInfo, lastPoint);
    }

    /**
     * 删除给定时间之前的轨迹点
     */
    public void delBeforeTouchLocation(long time) {
        // Works like delLaterTouchLocation but removes points at or before the time. If all points
        // go, the latest one visited is put back.
        Iterator<Map.Entry<Long, PointF>> iterator = touchPathMap.entrySet().iterator();
        Long lastInfo = 0L;//必须留一个，不能全部删除
        PointF lastPoint = new PointF(0f, 0f);
        while (iterator.hasNext()) {
            Map.Entry<Long, PointF> info = iterator.next();
            lastInfo = info.getKey();
            lastPoint = info.getValue();
            if (info.getKey() <= time) {//删除给定时间之前的点
                iterator.remove();
            }
        }
        if (touchPathMap.size() < 1) {//必须留一个，不能全部删除
            touchPathMap.put(lastInfo, lastPoint);
        }
    }

    public float getChangeNextScale() {
        return changeNextScale;
    }

    /**
     * 是否重新计算结束时间
     */
    public boolean isChangeEndTime() {
        return isChangeEndTime;
    }

    /**
     * 所有数据的时间都偏移给定时间
     */
    public void panTouchPointTime(long time) {
        // Builds a separate map, because the keys cannot be changed while iterating. Adding the
        // same offset to every key keeps the order, and a negative time shifts the path earlier.
        LinkedHashMap<Long, PointF> temp = new LinkedHashMap<>();
        for (Map.Entry<Long, PointF> entry : touchPathMap.entrySet()) {
            temp.put(entry.getKey() + time, entry.getValue());
        }
        touchPathMap.clear();
        touchPathMap.putAll(temp);
    }

    /**
     * 重新记录touch数据
     */
    public boolean reTouchDataEnd(long offsetTime) {
        // Only shortens the sticker. If endTime is already at or before offsetTime, nothing
        // changes and false is returned.
        if (endTime > offsetTime) {
            setEndTime(offsetTime);
            delLaterLocation(offsetTime);
            return true;
        }
        return false;
    }

    //恢复拖动轨迹坐标点
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored and leaves this sticker unchanged.
        if (memento instanceof TouchVideoStickerMemento) {
            TouchVideoStickerMemento stickerMemento = (TouchVideoStickerMemento) memento;
            startTime = stickerMemento.getStartTime();
            endTime = stickerMemento.getEndTime();
            canvasWidth = stickerMemento.getCanvasWidth();
            canvasHeight = stickerMemento.getCanvasHeight();

            touchType = stickerMemento.getTouchType();
            imageType = stickerMemento.getImageType();

            srcFilePath = stickerMemento.getSrcFilePath();

            List<StickerShowStateMemento> mementos = stickerMemento.getLocationMementos();
            locationList.clear();
            for (StickerShowStateMemento stateMemento : mementos) {
                StickerShowState showState = new StickerShowState();
                showState.restoreFromMemento(stateMemento);
                locationList.add(showState);
            }

            touchPathMap.clear();
            if (stickerMemento.getStickerPoints() != null) {
                for (TouchVideoStickerMemento.StickerPoint point : stickerMemento.getStickerPoints()) {
                    touchPathMap.put(point.time, new PointF(point.x, point.y));
                }
            }
        }
    }

    /**
     * 设置是否改变touch数据后，改变结束时间
     */
    public void setChangeEndTime(boolean changeEndTime) {
        isChangeEndTime = changeEndTime;
    }

    public void setChangeNextScale(float changeNextScale) {
        this.changeNextScale = changeNextScale;
    }


    /**
     * 获取现在时间的缩放旋转Matrix，不含拖动位移
     */
    public Matrix getScaleAndRotateMat(long time) {
        // Uses the same keyframe blend as getShowMatrix but leaves out the move to the touch
        // point.
        StickerShowState beginLocation = getPreviousStickerLocation(time);
        StickerShowState nextLocation = getNextStickerLocation(time);
        if (beginLocation == null) {
            return new Matrix();
        }

        float scale = 0.0f;
        if (nextLocation != null) {//有下一个Location，需要动画进度比例
            // The duration is the gap between the two keyframes and the play time is the time
            // elapsed since the first one. With keyframes at 1000 and 2000 and time 1500, the
            // linear fraction 0.5 becomes 0.25 after the accelerate curve.
            animator.setDuration(nextLocation.startTime - beginLocation.startTime);
            animator.setCurrentPlayTime(time - beginLocation.startTime);
            scale = changeNextScale;
        }
        //没有下一个不动画
        if (nextLocation == null)
            nextLocation = beginLocation;

        float[] fromValue = new float[9];
        float[] toValue = new float[9];
        float[] showValue = new float[9];

        beginLocation.matrix.getValues(fromValue);
        nextLocation.matrix.getValues(toValue);

        // Each of the nine matrix entries is blended linearly on its own.
        for (int i = 0; i < 9; i++) {
            showValue[i] = fromValue[i] + (toValue[i] - fromValue[i]) * scale;
        }

        Matrix showMatrix = new Matrix();
        showMatrix.setValues(showValue);

        return showMatrix;
    }

    @Override
    public Matrix getShowMatrix(long time) {
        StickerShowState beginLocation = getPreviousStickerLocation(time);
        StickerShowState nextLocation = getNextStickerLocation(time);
        if (beginLocation == null) {
            return new Matrix();
        }

        float scale = 0.0f;
        if (nextLocation != null) {//有下一个Location，需要动画进度比例
            // This follows the same steps as getScaleAndRotateMat, so the two must be changed
            // together.
            animator.setDuration(nextLocation.startTime - beginLocation.startTime);
            animator.setCurrentPlayTime(time - beginLocation.startTime);
            scale = changeNextScale;
        }
        //没有下一个不动画
        if (nextLocation == null)
            nextLocation = beginLocation;

        float[] fromValue = new float[9];
        float[] toValue = new float[9];
        float[] showValue = new float[9];

        beginLocation.matrix.getValues(fromValue);
        nextLocation.matrix.getValues(toValue);

        for (int i = 0; i < 9; i++) {
            showValue[i] = fromValue[i] + (toValue[i] - fromValue[i]) * scale;
        }

        PointF locationPoint = getPointLocation(time);
        Matrix showMatrix = new Matrix();
        showMatrix.setValues(showValue);
        // Maps the sticker's own center through the blended matrix, then translates so it lands on
        // the path point. A center mapped to (120,80) with path point (300,200) gets a shift of
        // (180,120).
        float[] center = new float[2];
        center[0] = getWidth() / 2f;
        center[1] = getHeight() / 2f;
        showMatrix.mapPoints(center);
        if (locationPoint != null) {//将中心移到拖动点
            showMatrix.postTranslate(locationPoint.x - center[0], locationPoint.y - center[1]);
        }

        return showMatrix;
    }

    /**
     * 获得给出时间的坐标点
     */
    public PointF getPointLocation(long timeVal) {
        // Returns the first point whose time is at or after timeVal, with no blending between
        // points. With {100:A,200:B}, times 50 and 150 give A and B, time 250 gives B, and an
        // empty path gives null.
        long lastTime = 0;
        PointF lastPointF = null;
        PointF nowPointF = null;

        for (Map.Entry<Long, PointF> entry : touchPathMap.entrySet()) {
            if (timeVal <= entry.getKey()) {
                nowPointF = entry.getValue();
                break;
            }
            lastPointF = entry.getValue();
        }

        if (nowPointF == null && lastPointF != null)
            nowPointF = lastPointF;

        return nowPointF;
    }
}
