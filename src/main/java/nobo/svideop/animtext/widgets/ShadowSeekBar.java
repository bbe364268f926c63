package nobo.svideop.animtext.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.growth.android.lib.zoom.easing.DefaultEasing;
import net.growth.android.lib.zoom.easing.Easing;

import lib.image.bitmap.util.ImageViewRecycler;
import nobo.svideop.animtext.R;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * Ten-step slider whose handle snaps to positions 0..9, one per shadow direction, and shows the
 * matching prompt image above it. loadImage must run before the first draw, because onDraw indexes promptBitmaps by
 * nowPosition.
 */
public class ShadowSeekBar extends View {
    public ShadowSeekBar(final Context context) {
        this(context, null);
    }
    public ShadowSeekBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ShadowSeekBar(final Context context,
                         final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        iniView();
    }

    private Handler mHandler = new Handler();
    private Easing mEasing = new DefaultEasing();
    /**
     * 19 ticks give 18 gaps, so the even ticks land exactly on the ten snap positions and the odd
     * ticks mark half steps. Ending on an even tick also leaves the paint alpha at 255 for the bar
     * line on the next frame.
     */
    private int lineSum = 19;
    private int handleWidth = 3;
    private int handleHeight = 30;
    private int tickMarkHeight = 15;
    private int microTickMarkHeight = 8;
    private int tickMarkWidth = 1;
    private int barWidth = 2;
    private int barMaxHeight = 30;
    private int promptWidth = 30;
    private int promptHeight = 23;
    private int barMarginTop = 30;

    private Paint paint = new Paint();
    private Paint handlePaint = new Paint();
    private Paint paintC = new Paint();
    private RectF handleRect;
    private RectF promptRect;
    private PointF pointStart;
    private PointF pointEnd;

    private Bitmap[] promptBitmaps;

    private int position = 0;
    private int nowPosition = 0;
    private int handleMove = 0;
    /**
     * Must equal promptBitmaps.length. The step divisor used in onTouchEvent and setNowPosition is
     * seekbarsize - 1.
     */
    private int seekbarsize = 10;
    private int slideOffset;

    private Handler handler = new Handler();

    private onShadowSeekBarListener listener;

    public interface onShadowSeekBarListener {
        public void onChanged(int position);
    }

    /**
     * Half a prompt width is reserved at each end, so the prompt centered on the handle stays
     * inside the view at positions 0 and 9. Example: width 830px with promptWidth 30px gives a bar
     * of 800px.
     */
    private int getBarWidth() {
        return getWidth() - promptWidth;
    }

    /**
     * Converts the dp defaults in place, so it must run exactly once per instance. Every
     * constructor reaches it exactly once through this(...) chaining.
     */
    private void iniView() {
        handleWidth = DisplayUtil.dpToPx(getContext(), handleWidth);
        handleHeight = DisplayUtil.dpToPx(getContext(), handleHeight);
        tickMarkHeight = DisplayUtil.dpToPx(getContext(), tickMarkHeight);
        microTickMarkHeight = DisplayUtil.dpToPx(getContext(), microTickMarkHeight);
        tickMarkWidth = DisplayUtil.dpToPx(getContext(), tickMarkWidth);
        barWidth = DisplayUtil.dpToPx(getContext(), barWidth);
        barMaxHeight = DisplayUtil.dpToPx(getContext(), barMaxHeight);
        promptWidth = DisplayUtil.dpToPx(getContext(), promptWidth);
        promptHeight = DisplayUtil.dpToPx(getContext(), promptHeight);
        barMarginTop = DisplayUtil.dpToPx(getContext(), barMarginTop);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color_new));
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_colornew));
        pointStart = new PointF();
        pointEnd = new PointF();
        handleRect = new RectF();
        promptRect = new RectF();
    }

    /**
     * handleMove is an int, so += truncates each fractional step toward zero. scrollBy assigns the
     * exact target at the end to remove that drift. y is ignored.
     */
    private void panBy(double x, double y) {
        handleMove += x;
        invalidate();
    }

    public void loadImage() {
        promptBitmaps = new Bitmap[]{
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_01.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_02.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_03.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_04.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_05.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_06.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_07.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_08.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_09.png"),
                ImageViewRecycler.loadBitmap(getResources(), "text/shadows/img_text_shadow_path_10.png")};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifts the drawing by the half-prompt inset from getBarWidth, so drawn x = 0 is position
        // 0.
        canvas.translate(promptWidth / 2.0f, 0);
        pointStart.x = 0;
        pointStart.y = barMarginTop + barMaxHeight / 2.0f;
        pointEnd.x = getBarWidth();
        pointEnd.y = barMarginTop + barMaxHeight / 2.0f;
        paint.setStrokeWidth(barWidth);
        canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);

        paint.setStrokeWidth(tickMarkWidth);
        for (int i = 0; i < lineSum; i++) {
            // With a 900px bar, ticks fall every 50px and the full-height ones at 0, 100 ... 900.
            float ps = (float) getBarWidth() / (lineSum - 1) * i;
            if (i % 2 == 0) {
                pointStart.y = barMarginTop + (barMaxHeight - tickMarkHeight) / 2.0f;
                pointEnd.y = pointStart.y + tickMarkHeight;
                paint.setAlpha(255);
            } else {
                pointStart.y = barMarginTop + (barMaxHeight - microTickMarkHeight) / 2.0f;
                pointEnd.y = pointStart.y + microTickMarkHeight;
                // 178 is about 70% of 255.
                paint.setAlpha(178);
            }
            pointStart.x = ps;
            pointEnd.x = ps;
            canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x, pointEnd.y, paint);
        }

        // The handle and the prompt are both centered on handleMove. The prompt occupies the top
        // promptHeight band, above the bar.
        handleRect.set(handleMove - handleWidth / 2.0f, barMarginTop, handleMove + handleWidth / 2.0f, barMarginTop + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2.0f, handleWidth / 2.0f, handlePaint);

        promptRect.set(handleMove - promptWidth / 2.0f, 0, handleMove + promptWidth / 2.0f, promptHeight);
        Bitmap bitmap = promptBitmaps[nowPosition];
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), promptRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // handleMove is derived from the width, so after a resize it is recomputed from
        // nowPosition 100 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNowPosition(nowPosition);
            }
        }, 100l);
    }

    /**
     * Returning true on ACTION_DOWN keeps MOVE and UP events coming. Other actions leave isTouch
     * unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouch = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            slideOffset = Math.round(event.getX() - promptWidth / 2.0f);
            // snap to the nearest of the seekbar positions, -1 if none is close enough
            float bar = -1;
            // Example with a 900px bar: step 100, tolerance 50, so x = 260 gives position 3
            // because |260 - 300| < 50. When nothing matches, the loop leaves position at
            // seekbarsize and bar at -1.
            for (position = 0; position < seekbarsize; position++) {
                bar = getBarWidth() / (seekbarsize - 1f) * position;
                float dis = getBarWidth() / (seekbarsize - 1f) / 2;
                if (Math.abs(slideOffset - bar) < dis) {
                    break;
                }
                bar = -1;
            }
            // Moves are ignored while a snap animation runs, and the listener fires only when the
            // position changes.
            if (!isScrollBy && bar != -1 && position != nowPosition) {
                nowPosition = position;
                final int changedPosition = position;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onChanged(changedPosition);
                        }
                    }
                });
                scrollBy(bar - handleMove, 0, 80, Math.round(bar));
            }
        }
        return isTouch;
    }

    private boolean isTouch;
    private boolean isScrollBy;

    /**
     * After this call, onDraw has no bitmaps to index, so loadImage must run again before the view
     * draws.
     */
    public void releaseImage() {
        if (promptBitmaps != null) {
            for (Bitmap bitmap : promptBitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        promptBitmaps = null;
    }

    /**
     * Animates handleMove by x over durationMs by re-posting itself to mHandler. It eases from 0
     * to x and applies only the delta each pass. The int argument is the exact end position,
     * assigned once the duration has elapsed, and isScrollBy stays true until then.
     */
    protected void scrollBy(final float x, final float y, final double durationMs, final int handleMove) {
        final long startTime = System.currentTimeMillis();
        isScrollBy = true;
        mHandler.post(new Runnable() {
            double oldX = 0.0;
            double oldY = 0.0;
            public void run() {
                long now = System.currentTimeMillis();
                // Clamped so the last pass eases to exactly x and ends the loop.
                double currentMs = Math.min(durationMs, now - startTime);
                double _x = mEasing.ease(currentMs, 0, x, durationMs);
                double _y = mEasing.ease(currentMs, 0, y, durationMs);
                panBy(_x - oldX, _y - oldY);
                oldX = _x;
                oldY = _y;
                if (currentMs < durationMs) {
                    mHandler.post(this);
                } else {
                    isScrollBy = false;
                    ShadowSeekBar.this.handleMove = handleMove;
                    invalidate();
                }
            }
        });
    }

    public void setListener(onShadowSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * There is no range check: nowPosition must be 0..9 because onDraw indexes promptBitmaps with
     * it. Example: with a 900px bar, position 3 gives handleMove 300. Before layout the width is
     * not known, which is why onSizeChanged re-applies this.
     */
    public void setNowPosition(int nowPosition) {
        this.nowPosition = nowPosition;
        handleMove = Math.round(getBarWidth() / (seekbarsize - 1f) * nowPosition);
        invalidate();
    }
}
