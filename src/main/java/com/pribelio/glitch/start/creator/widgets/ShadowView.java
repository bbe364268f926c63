/*
 * Draws a teal rounded rectangle with a blurred edge that fills the view, inset by 3dp, as a glow
 * behind other content.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class ShadowView extends View {
    private int padding;
    private int cornerRadius;
    private Paint paint;
    public ShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniView();
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        padding = DisplayUtil.dpToPx(getContext(), 3);
        cornerRadius = DisplayUtil.dpToPx(getContext(), 2);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The blur radius equals the 3dp inset, so the blur spreads into the margin and stays
        // inside the view bounds.
        paint.setMaskFilter(new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL));
        paint.setColor(Color.parseColor("#01d4ce"));
        // BlurMaskFilter needs software rendering
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle follows the view's current size on each draw, inset by padding on all four
        // sides, with 2dp corners.
        canvas.drawRoundRect(new RectF(padding, padding, getWidth() - padding, getHeight() - padding), cornerRadius, cornerRadius, paint);
    }
}
