/*
 * Holds stickers in a list whose order is the drawing order, with the last one on top, and tracks
 * one selected item. onDraw paints each sticker through its item's matrix, then frames the
 * selected one and draws a red circle at the top-right corner of its bounds; nothing shows until
 * startRender is called, nor while onHide is in effect. On a press, onTouchEvent hit-tests that
 * list from the top down and reports the outcome to the callback; on a drag it translates the
 * selected item's matrix. The gesture detector handles double taps. getResultBitmap redraws the
 * stickers without the frame or the button.
 */
package nobo.svideop.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.sticker.callback.StickerCallback;
import nobo.svideop.lib.sticker.core.Sticker;
import nobo.svideop.lib.sticker.core.StickerItem;

/**
 * Shows stickers; a touch selects the top one under the finger, dragging moves it, a double tap
 * reports it, and the round button at the selected sticker's top right corner reports an edit.
 */
public class StickerCanvasView extends View {

    /**
     * Index 0 is drawn first and so sits at the bottom; hit-testing scans from the end.
     */
    private final List<StickerItem> stickers = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels for 12 dp, e.g. 24 px at density 2; the drawn button and the tap test both
     * use it.
     */
    private final float buttonRadius;
    private final GestureDetector gestureDetector;
    private StickerCallback callback;
    /**
     * Null when nothing is selected; it is assigned only an item just added to stickers or one
     * found in stickers.
     */
    private StickerItem selected;
    /**
     * False until startRender; nothing in this class sets it back.
     */
    private boolean rendering;
    private boolean showing = true;
    /**
     * Defaults to false, so touches on empty space are not consumed and can reach the views
     * underneath.
     */
    private boolean touchResult;
    private float lastX, lastY;

    public StickerCanvasView(Context context) {
        this(context, null);
    }

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        buttonRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(Color.WHITE);
        buttonPaint.setColor(Color.RED);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (selected != null && callback != null) {
                    callback.onDoubleClicked();
                }
                // Consumes the double tap only while a sticker is selected.
                return selected != null;
            }
        });
    }

    public void startRender() {
        rendering = true;
        invalidate();
    }

    public void setStickerCallBack(StickerCallback callback) {
        this.callback = callback;
    }

    /** Whether touches that hit no sticker are consumed. */
    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    /** Adds a sticker on top and selects it. */
    public void addSticker(Sticker sticker, Matrix base, Matrix box, Matrix lang) {
        // The new item becomes selected, so a replaceCurrentStickerSize call made next resizes it.
        selected = new StickerItem(sticker, base, box, lang);
        stickers.add(selected);
        invalidate();
    }

    /**
     * Changes only the size used for hit tests and for the frame; the matrix and the drawn sticker
     * stay as they are.
     */
    public void replaceCurrentStickerSize(int width, int height) {
        if (selected != null) {
            selected.setSize(width, height);
            invalidate();
        }
    }

    public void onShow() {
        showing = true;
        invalidate();
    }

    public void onHide() {
        showing = false;
        invalidate();
    }

    /**
     * The live list, so changes callers make to it show on the next draw.
     */
    public List<StickerItem> getStickers() {
        return stickers;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    public void clearStickers() {
        stickers.clear();
        selected = null;
        invalidate();
    }

    public Sticker getCurRemoveSticker() {
        return selected == null ? null : selected.getSticker();
    }

    public void removeCurSelectedSticker() {
        if (selected != null) {
            stickers.remove(selected);
            selected = null;
            invalidate();
        }
    }

    /** The stickers alone, drawn on a transparent bitmap of this view's size. */
    public Bitmap getResultBitmap() {
        // Before layout the size is 0, and Bitmap.createBitmap rejects a zero width or height.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws whether or not startRender was called and whatever onHide has set.
        for (StickerItem item : stickers) {
            item.getSticker().drawInCanvas(canvas, item.getMatrix());
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rendering || !showing) {
            return;
        }
        for (StickerItem item : stickers) {
            item.getSticker().drawInCanvas(canvas, item.getMatrix());
        }
        if (selected != null) {
            // getBounds maps the rectangle and takes its axis-aligned box, so a rotated sticker
            // gets a frame larger than itself.
            RectF bounds = selected.getBounds();
            canvas.drawRect(bounds, framePaint);
            canvas.drawCircle(bounds.right, bounds.top, buttonRadius, buttonPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no stickers, the gesture detector is skipped as well.
        if (stickers.isEmpty()) {
            return touchResult;
        }
        // Fed every event before the switch, so double taps count even when a press returns early.
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                if (selected != null) {
                    RectF bounds = selected.getBounds();
                    // Checked before hit-testing, so a tap on the button keeps the current
                    // selection even over another sticker; the moves that follow then drag that
                    // sticker.
                    if (Math.hypot(x - bounds.right, y - bounds.top) <= buttonRadius) {
                        if (callback != null) {
                            callback.editButtonClicked();
                        }
                        invalidate();
                        return true;
                    }
                }
                // Cleared first, so a press on empty space deselects.
                selected = null;
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        selected = stickers.get(i);
                        break;
                    }
                }
                invalidate();
                if (selected == null) {
                    if (callback != null) {
                        callback.noStickerSelected();
                    }
                    // If this is false on a press, the view gets no further events of that
                    // gesture.
                    return touchResult;
                }
                if (callback != null) {
                    callback.onImageDown(selected.getSticker());
                    callback.stickerSelected(selected.getSticker());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    // postTranslate applies after the existing transform, so the screen delta
                    // moves the sticker by exactly that many pixels, whatever its scale or
                    // rotation.
                    selected.getMatrix().postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }
}
