/*
 * Draws a four-corner border with a zoom handle over the image and, on each touch-down, tells a
 * listener whether that handle was hit. The border is drawn only while ishape is true and pts is
 * set, and the setters trigger a redraw. Hit testing reads the handle bounds that drawBorder last
 * set, so it returns false until a border has been drawn.
 */
package nobo.svideop.cutoutlayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import nobo.svideop.cutoutlayout.R;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class CutoutControllerPanel extends ImageView {
    private OnHitListener listener;
    /**
     * Eight floats read as four x,y corners at offsets 0, 2, 4 and 6. The edges join 0–6, 0–4, 4–2
     * and 6–2, so the corners at 0 and 2 are opposite, in the same order
     * CutoutView.getBoundsPoints fills.
     */
    private float[] pts;
    private boolean ishape;
    private float offset;
    private float margin;
    private boolean accordant;
    private boolean hit;
    /**
     * Half the side of the square zoom handle, which is 15dp in pixels.
     */
    private float handleRadius=DisplayUtil.dp2px(getContext(), 15.0f);
    private Drawable zoomHandle=getResources().getDrawable(R.drawable.sticker_zoom);

    public CutoutControllerPanel(Context context) {
        this(context, null);
    }

    public CutoutControllerPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutControllerPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void drawBorder(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#4285f4"));
        mPaint.setStrokeWidth(DisplayUtil.dp2px(this.getContext(), 2.0f));
        // When not accordant, the x coordinates are shifted by the horizontal offset
        canvas.drawLine(this.accordant ? this.pts[0] : this.offset + this.pts[0], this.pts[1] + this.margin, this.accordant ? this.pts[6] : this.offset + this.pts[6], this.margin + this.pts[7], mPaint);
        canvas.drawLine(this.accordant ? this.pts[0] : this.offset + this.pts[0], this.pts[1] + this.margin, this.accordant ? this.pts[4] : this.offset + this.pts[4], this.margin + this.pts[5], mPaint);
        canvas.drawLine(this.accordant ? this.pts[4] : this.offset + this.pts[4], this.pts[5] + this.margin, this.accordant ? this.pts[2] : this.offset + this.pts[2], this.margin + this.pts[3], mPaint);
        canvas.drawLine(this.accordant ? this.pts[6] : this.offset + this.pts[6], this.pts[7] + this.margin, this.accordant ? this.pts[2] : this.offset + this.pts[2], this.margin + this.pts[3], mPaint);
        // The handle is a square of side 2 * handleRadius centered on the corner at offsets 2 and
        // 3, shifted like the border; hitZoomHandle later tests these bounds.
        zoomHandle.setBounds(
                (int) ((this.accordant ? this.pts[2] : this.offset + this.pts[2]) - handleRadius),
                (int) ((this.pts[3] + margin) - handleRadius),
                (int) ((this.accordant ? this.pts[2] : this.offset + this.pts[2]) + handleRadius),
                (int) (this.pts[3] + margin + handleRadius)
        );
        zoomHandle.draw(canvas);

    }

    public boolean hitZoomHandle(MotionEvent event){
        if (!ishape || pts == null || zoomHandle.getBounds().isEmpty()) return false;
        Rect bounds = new Rect(zoomHandle.getBounds());
        // Grows the copied bounds by 4px on each side so the handle is easier to hit; the copy
        // leaves the drawable's own bounds as they are.
        bounds.inset(-4, -4);
        return bounds.contains((int) event.getX(), (int)event.getY());
    }

    public float getMargin(){
        return margin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(ishape){
            if (pts != null) drawBorder(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down runs the hit test, and hit keeps its result; the event still goes on to
        // ImageView handling in every case.
        if(event.getAction() == MotionEvent.ACTION_DOWN ){
            hit = hitZoomHandle(event);
            if(listener != null){
                listener.onHit(hit);
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAccordant(boolean accordant) {
        this.accordant = accordant;
        invalidate();
    }


    public void setIshape(boolean ishape) {
        this.ishape = ishape;
        invalidate();
    }

    /**
     * Takes an OnHitListener rather than a View.OnClickListener, so it is an overload and does not
     * set the regular click listener.
     */
    public void setOnClickListener(OnHitListener listener){
        this.listener = listener;
    }

    /**
     * Keeps the caller's array itself, so later changes to its values show on the next redraw.
     */
    public void setPts(float[] pts) {
        this.pts = pts;
        invalidate();
    }


    public interface OnHitListener{
        void onHit(boolean hit);
    }

}
