/*
 * A time-limited image overlay for video frames. It holds a bitmap, an active time range and a
 * list of keyframe states sorted by start time, each carrying a placement matrix. Drawing picks a
 * matrix for the current time: either the latest keyframe at or before it (when isChangeLocation
 * is set) or a linear blend of the two surrounding keyframes. It also applies a fade near both
 * ends and can add a dashed border with corner buttons. drawBorder stores the button rectangles
 * that contains(x, y, time) later hit-tests, so touch results for the buttons reflect the most
 * recent border draw.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * The time range exposed through getStartTime, getEndTime and contains(long) comes from the Part
 * interface; the memento hooks come from ObjectOriginator.
 */
public class VideoSticker implements Part, ObjectOriginator {
    /**
     * Recorded by contains(x, y, time): the bitmap body, the bottom-right control button, the
     * top-left edit button or the top-right close button.
     */
    public enum TouchType {IMAGE, ROTATE, EDIT, CLOSE}

    protected TouchType touchType = TouchType.IMAGE;
    protected long startTime;
    protected long endTime;
    /**
     * Last time passed to fadingAlpha; a repeated time keeps the previous alpha instead of
     * recomputing it.
     */
    protected long oldTime; // 旧的时间值

    // 素材的保存路径
    protected String srcFilePath;
    // 素材加载时的位图
    protected Bitmap stickerBmp;
    // 加载时的素材位置
    protected WBRes.LocationType imageType;

    // 淡入淡出的时长(单位毫秒)
    protected long fadingTime = 600;
    /**
     * Anti-aliased paint for the bitmap itself; its alpha is set from mShowAlpha (0 to 255) before
     * each draw.
     */
    protected Paint mPaint;
    protected int mShowAlpha;
    /**
     * Used as both the dash length and the gap length of the border.
     */
    private int dip2;
    private int dip1;

    /**
     * Set by drawBorder to a 24dp square centred on the mapped bottom-right corner;
     * btnCtrlTouchRect is the same square widened by 4dp on each side in contains.
     */
    protected Rect btnCtrlRect;
    protected Rect btnCtrlTouchRect;
    protected Context context;
    /**
     * Reused buffer holding four corner x,y pairs: top-left, top-right, bottom-right, bottom-left.
     */
    protected float[] points = null;
    /**
     * White 2dp stroke used only for the border lines.
     */
    protected Paint paint;
    protected Matrix oriMatrix;
    // 画布的宽、高
    protected int canvasWidth;
    /**
     * Reference width for drawInBitmapCanvas, which scales the matrix by the target canvas width
     * divided by this value.
     */
    protected int canvasHeight;
    protected boolean isShowBorder;
    protected Rect btnCancelRect;
    /**
     * Keyframes in ascending startTime order; getPreviousStickerLocation, getNextStickerLocation
     * and getLastStickerLocation depend on that order.
     */
    protected List<StickerShowState> locationList;
    /**
     * When true, draw and contains use the previous keyframe's matrix as is, so the sticker jumps
     * between positions instead of moving smoothly.
     */
    protected boolean isChangeLocation = false;
    protected boolean isShowCancel = false;
    protected Rect btnEditRect;
    protected boolean isShowAnchor = true;
    protected boolean isShowAlphaAnim = true;
    // 查找当前位置时允许的前后偏差
    protected int frameOffset = 6;
    /**
     * Creation time in milliseconds, returned as this originator's mark.
     */
    protected long originatorMark;

    public VideoSticker(Context context) {
        this.context = context;
        locationList = new ArrayList<>();
        points = new float[8];
        paint = new Paint();
        paint.setStrokeWidth(
            DisplayUtil.dip2px(context, 2.0f));
        paint.setColor(Color.parseColor("#FFFFFF"));
        btnCtrlRect = new Rect();
        btnCancelRect = new Rect();
        btnEditRect = new Rect();
        btnCtrlTouchRect = new Rect();
        originatorMark = System.currentTimeMillis();
        dip1 = DisplayUtil.dip2px(context, 1.0f);
        dip2 = DisplayUtil.dip2px(context, 2.0f);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 判断点是否在四边形中
     * 方法：根据几何原理，四边形面积等于各个小三角形面积和
     *
     * @param vertex1 第一个顶点
     * @param vertex2 第二个顶点
     * @param vertex3 第三个顶点
     * @param vertex4 第四个顶点
     * @param P       点p
     * @return 是否在
     */
    private boolean pInQuadrangle(Point vertex1, Point vertex2, Point vertex3, Point vertex4, Point P) {
        double area = 0;
        area += triangleArea(vertex1, vertex2, P);
        area += triangleArea(vertex2, vertex3, P);
        area += triangleArea(vertex3, vertex4, P);
        area += triangleArea(vertex4, vertex1, P);

        double area_ = triangleArea(vertex1, vertex2, vertex3) + triangleArea(
            vertex3, vertex4, vertex1);

        return area == area_;
    }

    /**
     * 计算三角形面积,返回绝对值
     */
    private double triangleArea(Point A, Point B, Point C) {
        int tri = (A.x * B.y + B.x * C.y + C.x * A.y - B.x * A.y - C.x * B.y - A.x * C.y);
        double a = (double) tri / 2;
        return Math.abs(a);
    }

    /**
     * Removes every keyframe with the same startTime before appending, so each start time keeps
     * exactly one keyframe, the newest. The list is then re-sorted.
     */
    public void addStickerLocat(StickerShowState location){
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState nextStickerLocation = iterator.next();
            if (nextStickerLocation.startTime == location.startTime) {
                iterator.remove();
            }
        }
        locationList.add(location);
        Collections.sort(locationList, new Comparator<StickerShowState>() {
            @Override
            public int compare(StickerShowState o1, StickerShowState o2) {
                if(o1.startTime == o2.startTime){
                    return 0;
                }else{
                    return o1.startTime > o2.startTime?1:-1;
                }
            }
        });


    }

    /**
     * Maps the bitmap's four corners through the matrix shown at this time and tests the touch
     * point. The body is checked first, then the control, edit and close rectangles left by the
     * last drawBorder. The first match sets touchType.
     */
    public boolean contains(float x, float y, long time) {
        Matrix m;
        if (isChangeLocation) {
            // In jump mode, having no keyframes means the sticker has no position to hit.
            if (getPreviousStickerLocation(time) == null) {
                return false;
            }
            m = getPreviousStickerLocation(time).matrix;
        } else {
            m = getShowMatrix(time);
        }
        float[] dst = new float[8];
        float[] src = new float[8];
        int width = getWidth();
        int height = getHeight();
        src[0] = 0;
        src[1] = 0;

        src[2] = width;
        src[3] = 0;

        src[4] = width;
        src[5] = height;

        src[6] = 0;
        src[7] = height;
        // ****** 检查是否点击在缩放按钮上 ******
        int space = DisplayUtil.dip2px(context, 4.0f);
        btnCtrlTouchRect.set(btnCtrlRect.left - space,
            btnCtrlRect.top - space, btnCtrlRect.right + space,
            btnCtrlRect.bottom + space);

        m.mapPoints(dst, src);
        Point p1 = new Point((int) dst[0], (int) dst[1]);
        Point p2 = new Point((int) dst[2], (int) dst[3]);
        Point p3 = new Point((int) dst[4], (int) dst[5]);
        Point p4 = new Point((int) dst[6], (int) dst[7]);
        Point p = new Point((int) x, (int) y);
        // Because the body test runs first, a point covered by both the body and a button counts
        // as IMAGE.
        if (pInQuadrangle(p1, p2, p3, p4, p)) {
            touchType = TouchType.IMAGE;
            return true;
        } else if (btnCtrlTouchRect.contains((int) x, (int) y)) {
            touchType = TouchType.ROTATE;
            return true;
        } else if (btnEditRect.contains((int) x, (int) y)) {
            touchType = TouchType.EDIT;
            return true;
        } else if (btnCancelRect.contains((int) x, (int) y)) {
            touchType = TouchType.CLOSE;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean contains(long startTime) {
        return this.startTime <= startTime && startTime < endTime;
    }

    @Override
    public VideoStickerMemento createMemento() {
        return null;
    }

    /**
     * Returns true if at least one keyframe starting strictly before time was removed.
     */
    public boolean delBeforeLocation(long time) {
        Iterator<StickerShowState> iterator = locationList.iterator();
        boolean bool = false;
        while (iterator.hasNext()) {
            StickerShowState nextStickerLocation = iterator.next();
            if (nextStickerLocation.startTime < time) {
                iterator.remove();
                bool = true;
            }
        }
        return bool;
    }

    /**
     * Removes keyframes starting at or after time, keeping only the earlier ones.
     */
    public void delLaterLocation(long time) {
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState nextStickerLocation = iterator.next();
            if (nextStickerLocation.startTime >= time) {
                iterator.remove();
            }
        }
    }

    public void delStickerLocation(StickerShowState delLocation) {
        if (locationList != null && delLocation != null) {
           locationList.remove(delLocation);
        }
    }

    /**
     * Draws nothing outside the inclusive range [startTime, endTime], when the bitmap is missing
     * or recycled, or when jump mode finds no keyframe.
     */
    public void draw(Canvas c, long currentTime) {
        if (startTime <= currentTime && currentTime <= endTime) {
            if (isShowAlphaAnim) {
                fadingAlpha(currentTime);
            } else {
                // Without the fade animation the bitmap is fully opaque.
                mShowAlpha = 0xff;
            }
            mPaint.setAlpha(mShowAlpha);
            Matrix m = null;
            if (isChangeLocation) {
                StickerShowState stickerShowState = getPreviousStickerLocation(currentTime);
                if(stickerShowState!=null){
                    m = stickerShowState.matrix;
                }
            } else {
                m = getShowMatrix(currentTime);
            }

            if (stickerBmp != null && !stickerBmp.isRecycled() && m != null) {
                c.drawBitmap(this.stickerBmp, m, mPaint);
                if (isShowBorder) {
                    drawBorder(c, m, this.stickerBmp.getWidth(),
                        this.stickerBmp.getHeight());
                }
            }
        }
    }

    /**
     * Pushes the bitmap's corners outward by 8dp, maps them through the matrix and joins them with
     * dashed lines. It then centres 24dp button squares on three mapped corners. The rectangles
     * are updated even when the anchor or cancel icon is hidden, so contains can still report EDIT
     * or CLOSE there.
     */
    protected void drawBorder(Canvas canvas, final Matrix matrix, int width, int height) {
        int sp = DisplayUtil.dip2px(context, 8.0f);

        points[0] = -sp;
        points[1] = -sp;

        points[2] = width + sp;
        points[3] = -sp;

        points[4] = width + sp;
        points[5] = height + sp;

        points[6] = -sp;
        points[7] = height + sp;

        matrix.mapPoints(points);
        // The dash effect is cleared again after the four lines, so the border paint is left
        // solid.
        paint.setPathEffect(new DashPathEffect(new float[]{dip2, dip2}, 0));

        canvas.drawLine(points[0], points[1], points[2], points[3], paint);
        canvas.drawLine(points[2], points[3], points[4], points[5], paint);
        canvas.drawLine(points[4], points[5], points[6], points[7], paint);
        canvas.drawLine(points[0], points[1], points[6], points[7], paint);

        paint.setPathEffect(null);


        // Drawables are fetched from resources on every border draw.
        Drawable btnCtrlBmp = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable btnAlignBmp = context.getResources().getDrawable(R.mipmap.img_sticker_pin);
        Drawable btnCancelBmp = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);

        int btnWidth = DisplayUtil.dip2px(context, 24.0f);
        int btnHeight = btnWidth;
        // 编辑按钮
        btnEditRect.set((int) points[0] - btnWidth / 2, (int) points[1] - btnHeight / 2,
            (int) points[0] + btnWidth / 2, (int) points[1] + btnHeight / 2);
        // 取消按钮
        btnCancelRect.set((int) points[2] - btnWidth / 2, (int) points[3] - btnHeight / 2,
            (int) points[2] + btnWidth / 2, (int) points[3] + btnHeight / 2);
        // 缩放旋转按钮位置
        btnCtrlRect.set((int) points[4] - btnWidth / 2, (int) points[5] - btnHeight / 2,
            (int) points[4] + btnWidth / 2, (int) points[5] + btnHeight / 2);


        btnCtrlBmp.setBounds(btnCtrlRect);
        btnCtrlBmp.draw(canvas);
        if (isShowAnchor) {
            btnAlignBmp.setBounds(btnEditRect);
            btnAlignBmp.draw(canvas);
        }
        if (isShowCancel) {
            btnCancelBmp.setBounds(btnCancelRect);
            btnCancelBmp.draw(canvas);
        }
    }

    // 按画布宽度与 canvasWidth 的比例缩放后绘制
    public void drawInBitmapCanvas(Canvas c, long currentTime) {
        if (startTime <= currentTime && currentTime <= endTime) {
            fadingAlpha(currentTime);
            mPaint.setAlpha(mShowAlpha);
            Matrix m = getShowMatrix(currentTime);

            if (stickerBmp != null && !stickerBmp.isRecycled()) {
                // Scales a copy so the matrix from getShowMatrix is not changed in place.
                Matrix matrixTmp = new Matrix(m);
                float ratio = ((float) c.getWidth()) / canvasWidth;
                matrixTmp.postScale(ratio, ratio);
                c.drawBitmap(this.stickerBmp, matrixTmp, mPaint);
            }
        }
    }


    /**
     * Ramps alpha up over the first fadingTime ms and down over the last fadingTime ms. With start
     * 1000, end 5000 and fadingTime 600: time 1300 gives 300/600*255 = 127, time 4700 gives 127,
     * and time 3000 gives 255.
     */
    protected void fadingAlpha(long currentTime) {
        long oldTime = this.oldTime;
        this.oldTime = currentTime;
        if (oldTime != currentTime) {
            int alpha = 0xff;
            long alphaTime;

            alphaTime = currentTime - startTime;
            // The second assignment to alphaTime only runs when the fade-in test fails, so
            // alphaTime holds the distance to whichever end matched.
            if (alphaTime <= fadingTime || (alphaTime = endTime - currentTime) <= fadingTime) {
                alpha = (int) ((double) alphaTime / fadingTime * 255d);
            }
            mShowAlpha = alpha;
        }
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the first keyframe whose first flag is set, or null if none is.
     */
    public StickerShowState getFirstStickerLocation() {
        for (StickerShowState nextStickerLocation : locationList) {
            if (nextStickerLocation.first) {
                return nextStickerLocation;
            }
        }
        return null;
    }

    public int getHeight() {
        if (stickerBmp != null) {
            return stickerBmp.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Given ascending order, this is the keyframe with the latest start time.
     */
    public StickerShowState getLastStickerLocation() {
        if (locationList != null && locationList.size() > 0) {
            return locationList.get(locationList.size() -1);
        }
        return null;
    }

    /**
     * Returns the list itself, so changes made by the caller affect every lookup here.
     */
    public List<StickerShowState> getLocationList() {
        return locationList;
    }

    /**
     * Returns the first keyframe starting strictly after time, or null when none does.
     */
    public StickerShowState getNextStickerLocation(long time) {
        StickerShowState nextStart = null;
        for (StickerShowState nextStickerLocation : locationList) {
            if(time < nextStickerLocation.startTime){
                nextStart = nextStickerLocation;
                break;
            }
        }
        return nextStart;
    }

    /**
     * Matches a keyframe whose startTime is within frameOffset of pos; with offset 6, pos 100
     * matches any start from 94 to 106, and the earliest such keyframe wins.
     */
    public StickerShowState getNowStickerLocation(int pos){
        StickerShowState start = null;
        for (StickerShowState nextStickerLocation : locationList) {
            if(pos >= nextStickerLocation.startTime - frameOffset &&
                nextStickerLocation.startTime + frameOffset >= pos)
            {
                start = nextStickerLocation;
                break;
            }
        }
        return start;
    }

    public Matrix getOriMatrix() {
        return oriMatrix;
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    /**
     * Returns the last keyframe starting at or before time. If time precedes all keyframes it
     * falls back to the first one, so null only means the list is empty. With starts 1000 and
     * 2000, time 1500 gives the 1000 keyframe and time 500 also gives it.
     */
    public StickerShowState getPreviousStickerLocation(long time) {
        StickerShowState start = null;
        for (StickerShowState nextStickerLocation : locationList) {
            if(time >= nextStickerLocation.startTime){
                start = nextStickerLocation;
            }
        }
        if(start==null && locationList.size()>0){
            start = locationList.get(0);
        }
        return start;
    }

    /**
     * Blends the nine matrix entries linearly between the previous and next keyframes. With a
     * translate-x of 0 at 1000, 100 at 2000 and time 1500, the fraction is 0.5 and x becomes 50.
     * Before the first keyframe, previous and next are the same entry, so the fraction stays 0.
     * After the last keyframe, next is null and the previous matrix is copied unchanged.
     */
    public Matrix getShowMatrix(long time) {
        StickerShowState previous = getPreviousStickerLocation(time);
        StickerShowState next = getNextStickerLocation(time);
        if(previous==null){
            return new Matrix();
        }
        float centerFraction = 0.0f;
        if(next!=null && next!=previous){
            centerFraction = (float)(time - previous.startTime) / (float)(next.startTime -  previous.startTime);
        }

        if(next==null){
            next = previous;
        }
        float[] start = new float[9];
        float[]end = new float[9];
        float[] interValue = new float[9];
        previous.matrix.getValues(start);
        next.matrix.getValues(end);
        for(int i=0;i<9;i++){
            interValue[i] = start[i] + (end[i] - start[i])*centerFraction;
        }
        Matrix matrix = new Matrix();
        matrix.setValues(interValue);
        return matrix;
    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public Bitmap getStickerBmp() {
        return stickerBmp;
    }

    public TouchType getTouchType() {
        return touchType;
    }

    public int getWidth() {
        if (stickerBmp != null) {
            return stickerBmp.getWidth();
        } else {
            return 0;
        }
    }

    public boolean isChangeLocation() {
        return isChangeLocation;
    }

    public boolean isShowAlphaAnim() {
        return isShowAlphaAnim;
    }

    public boolean isShowAnchor() {
        return isShowAnchor;
    }

    public boolean isShowBorder() {
        return isShowBorder;
    }

    /**
     * Once recycled and cleared, draw and drawInBitmapCanvas skip the bitmap, and getWidth and
     * getHeight return 0.
     */
    public void release() {
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            stickerBmp.recycle();
        }
        stickerBmp = null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {

    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setChangeLocation(boolean isChangeLocation) {
        this.isChangeLocation = isChangeLocation;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }

    public void setOriMatrix(Matrix oriMatrix) {
        this.oriMatrix = oriMatrix;
    }

    public void setShowAlphaAnim(boolean isShowAlphaAnim) {
        this.isShowAlphaAnim = isShowAlphaAnim;
    }

    public void setShowAnchor(boolean isShowAnchor) {
        this.isShowAnchor = isShowAnchor;
    }

    public void setShowBorder(boolean isShowBorder) {
        this.isShowBorder = isShowBorder;
    }

    public void setShowCancel(boolean isShowCancel) {
        this.isShowCancel = isShowCancel;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStickerBmp(Bitmap stickerBmp) {
        this.stickerBmp = stickerBmp;
    }

    /**
     * Restores the ascending startTime order the lookups rely on, using the same comparison as
     * addStickerLocat.
     */
    public void sortStickerLocation(){
      Collections.sort(locationList, new Comparator<StickerShowState>() {
          @Override
          public int compare(StickerShowState o1, StickerShowState o2) {


              if(o1.startTime == o2.startTime){
                  return 0;
              }else{
                  return o1.startTime > o2.startTime?1:-1;
              }
          }
      });
    }

}
