/*
 * Lets the user mark a region of an image in one of two modes chosen by setDraw. In tracing mode a
 * drag is smoothed into a curved path, and lifting the finger closes it back to the start point.
 * The enclosed pixels are then erased with DST_OUT and the rest is dimmed, while a magnifier copy
 * of the window around the finger shows in a top corner. In mask mode the mask bitmap is erased
 * out through baseMatrix and framed by an outline whose corner handle scales and rotates it around
 * maskCenter. Dragging elsewhere moves the mask, and two fingers pinch and twist it. Call
 * setMaskBitmap before setDraw(false) so the mask gets centered, and set the pointer-down listener
 * before any touch.
 */
package nobo.svideop.cutoutlayout.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.appcompat.widget.AppCompatImageView;

import nobo.svideop.cutoutlayout.R;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class CutoutView extends AppCompatImageView {

    private int cutMode = 1;
    protected float lastAngle;
    private Bitmap maskBitmap;

    /**
     * True for tracing mode and false for mask mode; onDraw and onTouchEvent branch on it.
     */
    private boolean draw = true;
    private boolean pathClosed;

    /**
     * Maps mask-bitmap coordinates to view coordinates; every move, scale and rotation of the mask
     * is post-applied here.
     */
    private Matrix baseMatrix = new Matrix();
    private Paint borderPaint;

    private OnPointerDownListener pointerDownListener;

    private List<Integer> xCoords = new ArrayList<>();
    private List<Integer> yCoords = new ArrayList<>();

    private Path path;
    private Path maskPath;

    private PointF upPoint;
    private PointF downPoint;
    private PointF currentPoint;

    protected float lastSpacing;

    private float midX;
    private float midY;
    private float lastX;
    private float lastY;

    // Pivot for scaling and rotation
    private PointF maskCenter;
    /**
     * Set on touch-down when the zoom handle was hit, so that later moves scale and rotate the
     * mask instead of translating it.
     */
    private boolean transforming;

    private int padding;
    private float handleRadius;
    private float strokeWidth;
    private float outlineOffset;
    private PointF startTouch = new PointF();
    private float lastRotation;
    private float scale = 1.0f;
    private float[] boundsPoints;
    private float distance=DisplayUtil.dp2px(getContext(), 50.0f);
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    private float lastScaleSpan;

    private Drawable zoomHandle;
    private Drawable pointMarker;
    private Drawable endMarker;
    private int viewWidth;
    private List<PointF> trailPoints;
    private int screenLocation[];
    private int thumbSize;
    private Activity activity;
    private int viewHeight;
    private RectF thumbRect;
    /**
     * True only while getThumbnailsBitmap renders the window.
     */
    private boolean capturing;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Converts dp to pixels, rounding half up. At density 3, padding becomes 30, while the
        // float fields keep the added half, so handleRadius is 45.5 and outlineOffset is 60.5.
        padding = (int) ((getContext().getResources().getDisplayMetrics().density * (float) 10) + 0.5);
        handleRadius = (float) ((getContext().getResources().getDisplayMetrics().density * (float) 15) + 0.5);
        strokeWidth = (float) ((getContext().getResources().getDisplayMetrics().density * (float) 1) + 0.5);
        outlineOffset = (float) ((getContext().getResources().getDisplayMetrics().density * (float) 20) + 0.5);


        initPaint();
        initPaths();


        trailPoints=new ArrayList<>();

        // The magnifier square is a third of the screen width, for example 360px on a 1080px-wide
        // screen.
        thumbSize = DisplayUtil.getScreenWidth(getContext())/3;


        zoomHandle = getResources().getDrawable(R.drawable.sticker_zoom);
        pointMarker = getResources().getDrawable(R.drawable.shape_oval_red);
        endMarker = getResources().getDrawable(R.drawable.shape_oval_green);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A software layer gives the view its own offscreen buffer, so the DST_OUT draws in
            // onDraw erase pixels within this view's layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
        }

    }

    private float distanceBetween(PointF p1, PointF p2) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Maps the point through the ImageView's image matrix before storing it in trailPoints.
     */
    private void addTrailPoint(float x, float y) {
        float pts[] = { x, y };
        getImageMatrix().mapPoints(pts);
        PointF pt = new PointF();
        pt.set(pts[0], pts[1]);
        trailPoints.add(pt);
    }

    // Places the magnifier thumbnail in the top corner away from the touch point
    private void updateThumbRect(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect rLeft = new Rect(0,0,thumbSize, thumbSize);
        Rect rRight = new Rect(viewWidth-thumbSize, 0,viewWidth, thumbSize);

        // Example with viewWidth 1080 and thumbSize 360: a touch at (100,100) lies in the left
        // square, so the thumbnail goes to (720,0)-(1080,360). A touch outside both squares keeps
        // it at the top left. viewWidth comes from the last onDraw.
        HitArea area = HitArea.def;

        if (rLeft.contains(x,y)) {
            area = HitArea.left;
        } else if (rRight.contains(x,y)) {
            area = HitArea.right;
        }

        switch (area) {
            case def:
                thumbRect = new RectF(0,0,thumbSize, thumbSize);
                break;
            case left:
                thumbRect = new RectF(rRight);
                break;
            case right:
                thumbRect = new RectF(rLeft);
                break;
        }
    }

    enum HitArea {
        left, right, def
    }

    private boolean hitsZoomHandle(int xPos, int yPos) {
        Rect hitRect = zoomHandle.getBounds();
        // Widens the bounds set by the last drawOutline by 4px on each side, so a hit can only
        // register once the outline has been drawn.
        hitRect.inset(-4, -4);
        return hitRect.contains(xPos, yPos);
    }

    private float angleBetweenPointers(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);

        // Gives the angle of the line from pointer 1 to pointer 0 in degrees, from -180 to 180.
        // For example, pointer 0 at (10,0) and pointer 1 at (0,0) give 0.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private void clearMaskArea(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Only a closed trace is erased, so the inside turns transparent after the finger lifts
        // and not while the user is still drawing.
        if (pathClosed)
            canvas.drawPath(maskPath, paint);
        paint.setXfermode(null);
    }

    private float angleFromCenter(MotionEvent event) {
        // maskCenter must already be set, which ACTION_DOWN does when a mask bitmap exists.
        float dx = event.getX() - maskCenter.x;
        float dy = event.getY() - maskCenter.y;

        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private void initPaint() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dp2px(getContext(), 5));
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(getResources().getColor(R.color.cutout_border));
    }

    private void drawPointMarker(Canvas canvas) {
        if(downPoint != null){
            // A square marker of side 2 * padding centered where the stroke began; onTouchEvent
            // makes it red while tracing and green once the path is closed.
            pointMarker.setBounds((int)(downPoint.x-padding), (int)(downPoint.y-padding), (int)(downPoint.x+padding), (int)(downPoint.y+padding));
            pointMarker.draw(canvas);
        }
    }

    private float spacingBetween(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void initPaths() {
        maskPath = new Path();
        path = new Path();
    }

    private void startStroke(MotionEvent event) {
        // Starting a stroke discards the previous trace and the trail points.
        maskPath.reset();
        downPoint = new PointF(event.getX(), event.getY());
        trailPoints.clear();
        lastX = event.getX();
        lastY = event.getY();
        addTrailPoint(lastX, lastY);

        maskPath.moveTo(lastX, lastY);
    }

    private void moveStroke(MotionEvent event) {
        float xPos = event.getX();
        float yPos = event.getY();

        float dx = Math.abs(xPos - lastX);
        float dy = Math.abs(yPos - lastY);

        // Moves under 2px on both axes are ignored, and lastX and lastY stay put, so small steps
        // add up until one passes the threshold.
        if (dx >= 2 || dy >= 2) {
            // The curve runs through midpoints with the last touch as control point, which smooths
            // the trace. For example, last touch (100,100) and new touch (110,100) give the
            // midpoint (105,100).
            midX = (xPos + lastX) / 2;
            midY = (yPos + lastY) / 2;

            addTrailPoint(midX, midY);

            if (draw) {
                pathClosed = false;
            } else {
                if (transforming) {
                    PointF touch = new PointF(event.getX(), event.getY());
                    float currentSpan = distanceBetween(maskCenter, touch);
                    // Scale is the finger's distance from maskCenter now divided by its distance
                    // at the previous step, for example 120 / 100 = 1.2.
                    scale = currentSpan / lastScaleSpan;
                    if(maskBitmap != null){
                        // Stop shrinking once the mask's diagonal falls below 50dp
                        int padding = (int) ((getContext().getResources().getDisplayMetrics().density * (float) 50) + 0.5);
                        float[] pts = getUpdateConnerPts();
                        float p1 = pts[0] - pts[2];
                        float p2 = pts[1] - pts[3];
                        int distance = padding*padding;
                        // Returning here also skips rotation and leaves lastX, lastY and
                        // lastScaleSpan unchanged, so growing the mask again works from the old
                        // span.
                        if((p1*p1+p2*p2 < distance) && scale<=1) return;
                    }
                    scaleBy(scale);
                    lastScaleSpan = currentSpan;

                    float rotation = angleFromCenter(event);
                    float delta = rotation - lastRotation;
                    rotateBy(delta);
                    lastRotation = rotation;
                } else {
                    // Twice the midpoint step equals the full finger step; a move from 100 to 110
                    // gives 2 * (105 - 100) = 10.
                    baseMatrix.postTranslate(2 * (midX - lastX), 2 * (midY - lastY));

                    if (event.getPointerCount() >= 2) {
                        float spacing = spacingBetween(event);
                        // lastSpacing stays 0 until a second finger lands, and in that case
                        // scaling is skipped rather than dividing by zero.
                        if (lastSpacing != 0) {
                            float scale = spacing / lastSpacing;
                            scaleBy(scale);
                        }
                        lastSpacing = spacing;

                        float rotation = angleBetweenPointers(event);
                        float delta = rotation - lastAngle;
                        rotateBy(delta);
                        lastAngle = rotation;
                    }

                }
            }
            // Appended in both modes, though only tracing mode draws maskPath.
            maskPath.quadTo(lastX, lastY, midX, midY);

            lastX = xPos;
            lastY = yPos;
        }
    }

    /**
     * Returns null without a mask bitmap. (size + padding) / 2 is integer division: padding 30,
     * outlineOffset 60.5 and width 200 give x = 30 - 60.5 + 115 = 84.5 before mapping through
     * baseMatrix.
     */
    private PointF getMaskCenter() {
        if (maskBitmap == null)
            return null;

        float pts[] = new float[2];
        pts[0] = padding - outlineOffset + ((maskBitmap.getWidth() + padding) / 2);
        pts[1] = padding - outlineOffset + ((maskBitmap.getHeight() + padding) / 2);

        baseMatrix.mapPoints(pts);

        return new PointF(pts[0], pts[1]);
    }

    private Point getMaxPoint() {
        // Both this getter and getMinPoint sort the coordinate lists in place, and they return
        // null if either list is empty.
        if (yCoords.size() > 0 && xCoords.size() > 0) {
            Collections.sort(xCoords);
            Collections.sort(yCoords);

            int x = xCoords.get(xCoords.size() - 1);
            int y = yCoords.get(yCoords.size() - 1);

            return new Point(x, y);
        } else
            return null;
    }

    private Point getMinPoint() {
        if (yCoords.size() > 0 && xCoords.size() > 0) {
            Collections.sort(xCoords);
            Collections.sort(yCoords);

            int x = xCoords.get(0);
            int y = yCoords.get(0);

            return new Point(x, y);
        } else
            return null;
    }

    /**
     * Maps the bitmap's bottom-right corner (width, height) and top-left corner (0,0) into view
     * coordinates; this needs a non-null mask bitmap.
     */
    private float[] getUpdateConnerPts(){
        float[] pts = new float[4];
        pts[0] = maskBitmap.getWidth();
        pts[1] = maskBitmap.getHeight();
        pts[2] = 0;
        pts[3] = 0;

        baseMatrix.mapPoints(pts);
        return  pts;
    }

    /**
     * rotateBy and scaleBy both pivot on maskCenter, which must be non-null.
     */
    public void rotateBy(float degrees) {
        baseMatrix.postRotate(degrees, maskCenter.x, maskCenter.y);
        invalidate();
    }

    public void drawOutline(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.cutout_border));
        mPaint.setStrokeWidth(strokeWidth);

        if (maskBitmap == null || maskBitmap.isRecycled())
            return;

        // In bitmap space the frame reaches outlineOffset - padding beyond the top-left and
        // padding beyond the bottom-right, then follows baseMatrix so it turns with the mask. At
        // density 3 a 200x100 bitmap gives corners (-30.5,-30.5) and (230,130). The corners sit at
        // offsets 0 top-left, 2 bottom-right, 4 bottom-left and 6 top-right.
        float[] pts = new float[8];
        pts[0] = padding - outlineOffset;
        pts[1] = padding - outlineOffset;
        pts[2] = maskBitmap.getWidth() + padding;
        pts[3] = maskBitmap.getHeight() + padding;
        pts[4] = padding - outlineOffset;
        pts[5] = maskBitmap.getHeight() + padding;
        pts[6] = maskBitmap.getWidth() + padding;
        pts[7] = padding - outlineOffset;

        baseMatrix.mapPoints(pts);

        canvas.drawLine(pts[0], pts[1], pts[6], pts[7], mPaint);
        canvas.drawLine(pts[0], pts[1], pts[4], pts[5], mPaint);
        canvas.drawLine(pts[4], pts[5], pts[2], pts[3], mPaint);
        canvas.drawLine(pts[6], pts[7], pts[2], pts[3], mPaint);

        // The zoom handle sits on the bottom-right corner; hitsZoomHandle tests these bounds on
        // the next touch-down.
        zoomHandle.setBounds(
                (int) (pts[2] - handleRadius),
                (int) (pts[3] - handleRadius),
                (int) (pts[2] + handleRadius),
                (int) (pts[3] + handleRadius)
        );
        zoomHandle.draw(canvas);
    }

    public void scaleBy(float delta) {
        baseMatrix.postScale(delta, delta, maskCenter.x, maskCenter.y);
        invalidate();
    }

    public Matrix getBaseMatrix() {
        // Returns the live matrix, so any change the caller makes moves the mask.
        return baseMatrix;
    }

    /**
     * Uses the same corners as drawOutline, recomputed into a new array on each call; this needs a
     * non-null mask bitmap.
     */
    public float[] getBoundsPoints() {
        boundsPoints = new float[8];
        boundsPoints[0] = padding - outlineOffset;
        boundsPoints[1] = padding - outlineOffset;
        boundsPoints[2] = maskBitmap.getWidth() + padding;
        boundsPoints[3] = maskBitmap.getHeight() + padding;
        boundsPoints[4] = padding - outlineOffset;
        boundsPoints[5] = maskBitmap.getHeight() + padding;
        boundsPoints[6] = maskBitmap.getWidth() + padding;
        boundsPoints[7] = padding - outlineOffset;

        baseMatrix.mapPoints(boundsPoints);

        return boundsPoints;
    }

    public float getDistance(){
        return distance;
    }

    public Path getPath() {
        return path;
    }

    // Crops an 80dp square of the window around the current touch point
    public Bitmap getThumbnailsBitmap(){
        // Requires the view's context to be an Activity.
        activity = (Activity) getContext();
        screenLocation = new int[2];
        getLocationInWindow(screenLocation);
        Window window = activity.getWindow();
        View topView = window.getDecorView();
        topView.setDrawingCacheEnabled(true);
        // The window's drawing draws this view too, which then leaves the magnifier out.
        capturing = true;
        topView.buildDrawingCache();
        Bitmap bmOriginal = topView.getDrawingCache();
        capturing = false;
        int btSize = DisplayUtil.dp2px(getContext(), 80);
        // The 80dp square is centered on the touch in window coordinates, then clamped inside the
        // capture. With btSize 240 and a 1080px-wide capture, a touch at window x 1050 gives left
        // 930, which is pulled back to 840.
        float left = screenLocation[0] + currentPoint.x - btSize/2;
        float top = screenLocation[1] + currentPoint.y - btSize/2;
        float x = left < 0 ? 0 : left;
        float y = top < 0 ? 0 : top;
        if(x+btSize>bmOriginal.getWidth()){
            x = bmOriginal.getWidth() - btSize;
        }
        if(y+btSize>bmOriginal.getHeight()){
            y = bmOriginal.getHeight() - btSize;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        Bitmap bm = Bitmap.createBitmap(bmOriginal, (int) x, (int) y, btSize, btSize);
        topView.setDrawingCacheEnabled(false);
        return  bm;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        // Turns on anti-aliasing and bitmap filtering for every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if(draw){
            clearMaskArea(canvas);
            canvas.drawPath(maskPath, borderPaint);
            drawPointMarker(canvas);
            // The magnifier appears only during a drag, since ACTION_UP clears currentPoint.
            if(currentPoint != null && thumbRect != null && !capturing){


                Bitmap bt = getThumbnailsBitmap();
                canvas.drawBitmap(bt, new Rect(0,0,bt.getWidth(), bt.getHeight()),thumbRect,borderPaint);
                canvas.drawRect(thumbRect,borderPaint);

            }
        }else{
            // borderPaint keeps this mode until setDraw calls initPaint again. The mask's opaque
            // pixels erase the image beneath them.
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if(baseMatrix != null && maskBitmap != null && !maskBitmap.isRecycled()){
                canvas.drawBitmap(maskBitmap, baseMatrix, borderPaint);
            }
            drawOutline(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // The listener is called without a null check, so it has to be set before any
                // touch.
                pointerDownListener.onPointerDown();
                // New Path objects replace maskPath and path on each touch-down, so a Path given
                // to setPath is dropped here.
                initPaths();
                xCoords.clear();
                yCoords.clear();

                startStroke(event);

                transforming = false;
                // Recomputed from baseMatrix on each touch-down; it is null when no mask bitmap is
                // set.
                maskCenter = getMaskCenter();
                if(!draw){
                    if (hitsZoomHandle((int) event.getX(), (int) event.getY())) {
                        startTouch.set(event.getX(), event.getY());
                        // Baselines for moveStroke: the finger's distance and angle from
                        // maskCenter at the moment the handle was grabbed.
                        lastScaleSpan = distanceBetween(maskCenter, startTouch);
                        lastRotation = angleFromCenter(event);
                        transforming = true;
                    } else {
                        transforming = false;
                    }
                }else{
                    pointMarker = getResources().getDrawable(R.drawable.shape_oval_red);
                    // Tracing clears the dimmed background, and ACTION_UP restores it.
                    setBackgroundColor(Color.parseColor("#00000000"));
                    pathClosed = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if(draw){
                    upPoint = new PointF(event.getX(), event.getY());
                    try{
                        // Closes the curve back to the start, using the lift point as the control
                        // point.
                        maskPath.quadTo(upPoint.x, upPoint.y, downPoint.x, downPoint.y);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    maskPath.close();
                    pathClosed = true;
                    pointMarker = getResources().getDrawable(R.drawable.shape_oval_green);
                    setBackgroundColor(Color.parseColor("#bb000000"));
                    currentPoint = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(event);

                // currentPoint is updated in both modes, but only tracing mode draws the
                // magnifier.
                currentPoint = new PointF(event.getX(), event.getY());

                updateThumbRect(event);

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 1) {
                    // Baselines for a two-finger pinch and twist. maskCenter moves to the midpoint
                    // between the fingers, so the mask scales and rotates around that point.
                    lastSpacing = spacingBetween(event);
                    lastAngle = angleBetweenPointers(event);

                    maskCenter = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                break;

        }

        invalidate();
        // Consuming every event keeps the following moves and lifts coming to this view.
        return true;
    }

    public void setDistance(float distance){
        this.distance = distance;
        invalidate();
    }

    /**
     * Resets both paths, the coordinate and trail lists, the matrix and the stroke points.
     * Entering tracing mode recycles the mask bitmap. Entering mask mode centers it using integer
     * halves, so a 400x300 bitmap in a 1080x1920 view moves by (340, 810); getWidth is 0 before
     * layout.
     */
    public void setDraw(boolean draw) {
        this.draw = draw;
        initPaint();
        initPaths();
        yCoords.clear();
        xCoords.clear();
        trailPoints.clear();
        baseMatrix.reset();
        downPoint = null;
        upPoint = null;
        midX = 0;
        midY = 0;

        if(this.draw){
            if(maskBitmap != null && !maskBitmap.isRecycled()){
                maskBitmap.recycle();
                maskBitmap = null;
            }
        }else{
            if(maskBitmap != null && !maskBitmap.isRecycled()){
                baseMatrix.postTranslate(getWidth()/2-maskBitmap.getWidth()/2, getHeight()/2-maskBitmap.getHeight()/2);
            }
        }

        setBackgroundColor(Color.parseColor(!draw?"#bb000000":"#00000000"));

        invalidate();
    }

    /**
     * The previous bitmap is recycled, so callers must not use it afterwards. The new bitmap is
     * not positioned until setDraw(false).
     */
    public void setMaskBitmap(Bitmap bitmap) {
        if (maskBitmap != null && !maskBitmap.isRecycled())
            maskBitmap.recycle();

        this.maskBitmap = bitmap;
        invalidate();
    }

    public void setOnPointerDownListener(OnPointerDownListener listener) {

        pointerDownListener = listener;
    }

    public void setPath(Path path) {
        // Replaced by a new Path on the next touch-down and on setDraw.
        this.path = path;
    }

    public interface OnPointerDownListener {
        void onPointerDown();
    }
}
