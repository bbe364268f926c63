/*
 * Abstract base view that prepares a dithered, antialiased, bitmap-filtering Paint and a set of
 * Porter-Duff modes for subclasses, and leaves all drawing to drawContent. Each onDraw first
 * refreshes viewWidth, viewHeight and clipRect to the current size so drawContent can read them.
 * Outside a draw they hold the last drawn size, or zero and an empty rect before the first draw.
 */
package nobo.svideop.lib.view.redraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class ReDrawView extends View {

    protected Paint paint = new Paint();
    /**
     * These mode objects are only prepared here; subclasses choose which one to set on paint.
     */
    protected PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    protected PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    protected PorterDuffXfermode xorMode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
    protected PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    protected PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    protected int viewWidth = 0;
    protected int viewHeight = 0;

    protected Rect clipRect = new Rect();


    public ReDrawView(Context context) {
        super(context);
        initPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ReDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Lets onDraw run even if a subclass never sets a background.
        setWillNotDraw(false);
    }

    /**
     * 子类实现此方法进行重绘
     *
     * @param canvas
     */
    public abstract void drawContent(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Covers the whole view from the origin; for example, 0,0,480,320 for a 480×320 view.
        clipRect.set(0, 0, viewWidth, viewHeight);
        drawContent(canvas);
    }
}
