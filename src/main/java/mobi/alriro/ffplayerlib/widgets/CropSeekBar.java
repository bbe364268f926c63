/*
 * Draws a trim bar: a strip of thumbnails with two draggable handles marking a range on a 0–1000
 * scale, grey shading over the outside (RETAIN) or inside (DELETE) of that range, and a playhead
 * line. onDraw rebuilds every rectangle from leftProgress, rightProgress and playProgress, and
 * onTouchEvent hit-tests against the touch rectangles from the last draw, updates the progress
 * values and reports presses, moves and releases to the CropListener. Thumbnails, crop type and
 * play position come in through setters that each trigger a redraw.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import lib.image.bitmap.util.ImageViewRecycler;
import mobi.alriro.ffplayerlib.R;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class CropSeekBar extends View {

    private Paint greyPaint;
    private Paint linePaint;
    private Paint middlePaint;
    private Paint outsidePaint;
    /**
     * Thumbnails drawn left to right in equal-width slices; null or recycled entries leave their
     * slice showing the background.
     */
    private List<Bitmap> bitmaps;

    /**
     * Bound to the thread that constructs the view; setBitmapList posts its redraw through it.
     */
    private Handler handler = new Handler();


    /**
     * Allocated once in the constructor and recomputed in every onDraw; touch handling reads the
     * touch rectangles from the last draw.
     */
    private RectF cropRect;
    private RectF leftHandleRect;
    private RectF rightHandleRect;
    private RectF leftTouchRect;
    private RectF rightTouchRect;
    private RectF playheadRect;
    private RectF leftOutsideRect;
    private RectF rightOutsideRect;
    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private Bitmap leftHandlePressedBitmap;
    private Bitmap rightHandlePressedBitmap;
    private Paint bgPaint;
    private Paint clearPaint;
    private RectF barRect; //bar区域Rect
    private Paint bitmapPaint;

    private int barHeight; //bar高度
    private int thumbWidth; //bar thumb宽度
    private int handleHeight; //bar handle高度
    private int lineWidth;
    private int handleTouchPadding;

    /**
     * Position on the 0–1000 scale; the initial -1 puts the playhead just before the crop start in
     * RETAIN mode until set.
     */
    private int playProgress = -1;

    /**
     * True while a handle is pressed or moved; hides the playhead and is also the onTouchEvent
     * result.
     */
    private boolean dragging;


    private int bgColor = 0xffdde2e7; //bar背景颜色
    /**
     * 1 means left handle, 2 right; it keeps its value after release, so the last touched handle
     * stays drawn pressed, and the left one starts pressed.
     */
    private int touchThumbId = 1; //        上一次触摸的thumb的id

    /**
     * Both on a 0–1000 scale of the bar width; touch handling keeps left in 0..right-1 and right
     * in left+1..1000, so the handles never meet or cross.
     */
    private int leftProgress = 0;
    private int rightProgress = 1000;
    private float touchX;



    private CropType cropType = CropType.RETAIN;

    /**
     * Sizes are converted from dp once; the handle is 10 dp taller than the bar, so it overhangs 5
     * dp above and below.
     */
    public CropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        barHeight = DisplayUtil.dip2px(context, 36f);
        thumbWidth = DisplayUtil.dip2px(context, 12f);
        handleHeight = DisplayUtil.dip2px(context, 46f);
        lineWidth = DisplayUtil.dip2px(context, 1f);
        handleTouchPadding = DisplayUtil.dip2px(context, 10f);

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        greyPaint = new Paint();
        greyPaint.setStyle(Paint.Style.FILL);
        greyPaint.setColor(0xdd9b9b9b);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xffffcd00);


        clearPaint.setAntiAlias(true);

        middlePaint = clearPaint;
        outsidePaint = greyPaint;

        cropRect = new RectF();
        leftHandleRect = new RectF();
        rightHandleRect = new RectF();
        leftTouchRect = new RectF();
        rightTouchRect = new RectF();
        playheadRect = new RectF();
        leftOutsideRect = new RectF();
        rightOutsideRect = new RectF();

        leftHandleBitmap = ImageViewRecycler.decodeResource(getResources(), R.mipmap.img_edit_cut_left);
        rightHandleBitmap = ImageViewRecycler.decodeResource(getResources(), R.mipmap.img_edit_cut_right);
        leftHandlePressedBitmap = ImageViewRecycler.decodeResource(getResources(), R.mipmap.img_edit_cut_left_pressed);
        rightHandlePressedBitmap = ImageViewRecycler.decodeResource(getResources(), R.mipmap.img_edit_cut_right_pressed);
    }

    /**
     * Both report 0 until the first onDraw creates barRect.
     */
    public int getBarHeight() {
        return barRect != null ? (int) barRect.height() : 0;
    }

    public int getBarWidth() {
        return barRect != null ? (int) barRect.width() : 0;
    }

    public int getTouchThumbID() {
        return touchThumbId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制
        if (barRect == null) {
            barRect = new RectF();
        }
        // The bar follows the view's size. It is inset by half a thumb on each side so handles at
        // 0 and 1000 stay inside the view.
        barRect.set(thumbWidth / 2f, (getHeight() - barHeight) / 2f, getWidth() - thumbWidth + thumbWidth / 2f, (getHeight() - barHeight) / 2f + barHeight);


        // right is computed before left because the next line overwrites cropRect.left, which is
        // still needed as the bar start. With bar left 6, width 1000, left 200 and right 800, the
        // crop spans 206 to 806.
        cropRect.set(barRect);
        cropRect.right = cropRect.left + barRect.width() * rightProgress / 1000f;
        cropRect.left = cropRect.left + barRect.width() * leftProgress / 1000f;
        // The left shading starts at x 0 rather than the bar's left edge, so it also covers the
        // half-thumb inset.
        leftOutsideRect.set(0, cropRect.top, cropRect.left, cropRect.bottom);
        rightOutsideRect.set(cropRect.right, cropRect.top, barRect.right, cropRect.bottom);

        float playheadX = 0;
        if (cropType == CropType.RETAIN) {
            playheadX = cropRect.left + cropRect.width() * playProgress / 1000f - lineWidth / 2f;
        } else if (cropType == CropType.DELETE) {
            // Progress maps onto the bar width minus the crop width. When that exceeds the crop
            // start's offset within the bar, it is shifted right by the crop width so the playhead
            // skips the marked section.
            float v = (barRect.width() - cropRect.width()) * playProgress / 1000f;
            // With bar width 1000 and crop 200..800, progress 500 gives v=200, not past the crop
            // offset 200, so the line sits at the crop start; progress 750 gives 300, shifted to
            // 900.
            if (v > cropRect.left - barRect.left) {
                v += cropRect.width();
            }
            playheadX = v - lineWidth / 2f + barRect.left;
        }
        playheadRect.set(playheadX, cropRect.top, playheadX + lineWidth, cropRect.bottom);

        leftHandleRect.set(cropRect.left - thumbWidth / 2f, cropRect.top + cropRect.height() / 2f - handleHeight / 2f, cropRect.left + thumbWidth / 2f, cropRect.top + cropRect.height() / 2f + handleHeight / 2f);
        rightHandleRect.set(cropRect.right - thumbWidth / 2f, cropRect.top + cropRect.height() / 2f - handleHeight / 2f, cropRect.right + thumbWidth / 2f, cropRect.top + cropRect.height() / 2f + handleHeight / 2f);
        // Touch areas widen each handle by the padding horizontally only; where they overlap,
        // onTouchEvent tests the left one first, so it wins.
        leftTouchRect.set(leftHandleRect);
        leftTouchRect.left -= handleTouchPadding;
        leftTouchRect.right += handleTouchPadding;
        rightTouchRect.set(rightHandleRect);
        rightTouchRect.left -= handleTouchPadding;
        rightTouchRect.right += handleTouchPadding;

        // Drawing order sets the layering: background, thumbnails, range and shading, playhead,
        // then handles on top.
        canvas.drawRect(barRect, bgPaint);

        if (bitmaps != null) {
            int i = 0;
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Slice width is truncated to an int, so with width 1000 and 3 bitmaps each
                    // slice is 333 px and the last pixel column shows the background.
                    int w = (int) (barRect.width() / bitmaps.size());
                    RectF dst = new RectF(barRect.left + w * i, barRect.top, barRect.left + w * (i + 1), barRect.bottom);
                    canvas.drawBitmap(bitmap, src, dst, bgPaint);
                }
                i++;
            }
        }

        // In RETAIN this paint is transparent, so the thumbnails under the range stay visible.
        canvas.drawRect(cropRect, middlePaint);

        canvas.drawRect(leftOutsideRect, outsidePaint);
        canvas.drawRect(rightOutsideRect, outsidePaint);

        if (!dragging) {
            canvas.drawRect(playheadRect, linePaint);
        }

        Bitmap bitmapLeft = touchThumbId == 1 ? leftHandlePressedBitmap : leftHandleBitmap;
        Bitmap bitmapRight = touchThumbId == 2 ? rightHandlePressedBitmap : rightHandleBitmap;

        canvas.drawBitmap(bitmapLeft, new Rect(0, 0, bitmapLeft.getWidth(), bitmapLeft.getHeight()), leftHandleRect, bitmapPaint);
        canvas.drawBitmap(bitmapRight, new Rect(0, 0, bitmapRight.getWidth(), bitmapRight.getHeight()), rightHandleRect, bitmapPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Reset on every event, so UP, CANCEL and a DOWN outside both handles return false; after
        // a false DOWN, Android delivers no further events of that gesture here.
        dragging = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (leftTouchRect.contains(event.getX(), event.getY())) {

                dragging = true;
                touchX = event.getX();
                // Maps touch x onto 0–1000: bar left 6, width 1000, x 256 gives 250. An
                // out-of-range value leaves the handle in place and fires no callback, but the
                // handle still becomes the touched one.
                int temp = Math.round((touchX - barRect.left) * 1000f / barRect.width());
                if (temp >= 0 && temp < rightProgress) {
                    leftProgress = temp;
                    if (listener != null) listener.onLeftDown(leftProgress);
                }
                touchThumbId = 1;
            } else if (rightTouchRect.contains(event.getX(), event.getY())) {

                dragging = true;
                touchX = event.getX();
                int temp = Math.round((touchX - barRect.left) * 1000f / barRect.width());
                if (temp > leftProgress && temp <= 1000f) {
                    rightProgress = temp;
                    if (listener != null) listener.onRightDown(rightProgress);
                }
                touchThumbId = 2;

            } else {
                dragging = false;
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // No hit test here: the move applies to whichever handle the last DOWN selected.
            dragging = true;
            touchX = event.getX();
            int temp = Math.round((touchX - barRect.left) * 1000f / barRect.width());

            if (touchThumbId == 1) {
                if (temp >= 0 && temp < rightProgress) {
                    leftProgress = temp;
                    if (listener != null) listener.onLeftMove(leftProgress);
                }
            } else if (touchThumbId == 2) {
                if (temp > leftProgress && temp <= 1000f) {
                    rightProgress = temp;
                    if (listener != null) listener.onRightMove(rightProgress);

                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            dragging = false;
            if (touchThumbId == 1) {
                if (listener != null) listener.onLeftUp(leftProgress);
            } else if (touchThumbId == 2) {
                if (listener != null) listener.onRightUp(rightProgress);
            }
        }
        return dragging;
    }

    /**
     * Keeps the caller's list reference, so later changes to it appear on the next draw.
     */
    public void setBitmapList(final List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * DELETE swaps the paints so the range is shaded and the outside clear, and changes how onDraw
     * maps the playhead.
     */
    public void setCropType(CropType type) {
        switch (type) {
            case RETAIN:
                middlePaint = clearPaint;
                outsidePaint = greyPaint;
                cropType = CropType.RETAIN;
                break;
            case DELETE:
                middlePaint = greyPaint;
                outsidePaint = clearPaint;
                cropType = CropType.DELETE;
                break;
        }
        invalidate();
    }


    public enum CropType {
        RETAIN, DELETE
    }

    private CropListener listener;

    public void setListener(CropListener cropListener) {
        this.listener = cropListener;
    }

    /**
     * Every value passed is on the 0–1000 scale; Down and Move fire only when the value was
     * accepted, Up with the current value.
     */
    public interface CropListener {
        void onLeftDown(int value);

        void onRightDown(int value);

        void onLeftMove(int leftProgress);

        void onRightMove(int rightProgress);

        void onRightUp(int value);

        void onLeftUp(int value);

    }

    /**
     * Not clamped; read as a fraction of the range in RETAIN mode and of the bar minus the range
     * in DELETE mode.
     */
    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
        invalidate();
    }
}
