/*
 * Keeps the arc's angle and the look chosen by the init methods, and draws both each time onDraw
 * runs. setAngle clamps and stores the sweep. Each of the fourteen init methods passes one icon
 * and a selected flag to setLook, which loads the icon and sets the paints' colours and the icon's
 * alpha. onDraw fits a ring to the smaller side of the view, then draws the arc and the centred
 * icon over it. Nothing is drawn for the icon until an init method has run.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.glitch.R;

/**
 * The round value of one picture adjustment: a ring with an arc from the top, clockwise for a
 * positive angle and anticlockwise for a negative one, around the adjustment's icon. The selected
 * adjustment is drawn bright, the others dim.
 */
public class MCircleSeekBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF oval = new RectF();
    private Bitmap icon;
    /**
     * Sweep in degrees handed straight to drawArc, which goes clockwise for positive values and
     * anticlockwise for negative ones.
     */
    private int angle;

    public MCircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The value as an angle from -180 to 180 degrees; 0 draws no arc. */
    public void setAngle(int angle) {
        // Out-of-range values saturate: 250 becomes 180 (half the ring), and -300 becomes -180.
        this.angle = Math.max(-180, Math.min(180, angle));
        invalidate();
    }

    private void setLook(int iconId, boolean selected) {
        // Decodes the icon again on every call, replacing the bitmap held before.
        icon = BitmapFactory.decodeResource(getResources(), iconId);
        ringPaint.setColor(selected ? Color.parseColor("#66FFFFFF") : Color.parseColor("#22FFFFFF"));
        arcPaint.setColor(selected ? Color.parseColor("#FFFF2D6F") : Color.parseColor("#55FF2D6F"));
        // 0x33 is 51 of 255, so an unselected icon is drawn at about a fifth of full opacity.
        iconPaint.setAlpha(selected ? 255 : 0x33);
        invalidate();
    }

    public void initBrightness() { setLook(R.mipmap.img_adjust_brightness, true); }

    public void initUnBrightness() { setLook(R.mipmap.img_adjust_brightness, false); }

    public void initContrast() { setLook(R.mipmap.img_adjust_contrast, true); }

    public void initUnContrast() { setLook(R.mipmap.img_adjust_contrast, false); }

    public void initSaburation() { setLook(R.mipmap.img_adjust_saturation, true); }

    public void initUnSaburation() { setLook(R.mipmap.img_adjust_saturation, false); }

    public void initExposure() { setLook(R.mipmap.img_adjust_exposure, true); }

    public void initUnExposure() { setLook(R.mipmap.img_adjust_exposure, false); }

    public void initBalance() { setLook(R.mipmap.img_adjust_balance, true); }

    public void initUnBalance() { setLook(R.mipmap.img_adjust_balance, false); }

    public void initSharpen() { setLook(R.mipmap.img_adjust_sharpen, true); }

    public void initUnSharpen() { setLook(R.mipmap.img_adjust_sharpen, false); }

    public void initVignette() { setLook(R.mipmap.img_adjust_vignette, true); }

    public void initUnVignette() { setLook(R.mipmap.img_adjust_vignette, false); }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side keeps the ring round in a view that is not square; at 140x100 the size
        // is 100 and the stroke about 7.14.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        // The oval is inset by a full stroke from the centred square. The stroke is centred on the
        // path, so half a stroke of margin stays; at size 100 the oval runs from about 7.14 to
        // 92.86.
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        canvas.drawOval(oval, ringPaint);
        if (angle != 0) {
            // Canvas angles start at 3 o'clock, so -90 starts the arc at 12 o'clock; an angle of
            // 90 ends it at 3 o'clock and -90 at 9 o'clock.
            canvas.drawArc(oval, -90, angle, false, arcPaint);
        }
        if (icon != null) {
            // The icon fills a centred square half the ring's size, for example 50x50 at size 100.
            float half = size / 4;
            RectF dst = new RectF(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half, getHeight() / 2f + half);
            canvas.drawBitmap(icon, null, dst, iconPaint);
        }
    }
}
