/*
 * Draws a filled circle at a fixed center, filled with a radial gradient built from one color, as
 * touch feedback. setColor converts the color to HSV, builds a two-stop gradient reaching radius
 * plus glowWidth, sets it on the shared paint and starts two 400 ms animators. setPalette asks
 * PaletteLoader for a color, and PaletteColorListener writes these package-private fields
 * directly. onDraw just paints the circle with whatever radius and shader are current.
 */
package nobo.svideop.lib.view.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import lib.core.image.palette.PaletteLoader;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 触摸波动反馈
 */

public class TouchLayout extends View {

    Paint paint;
    /**
     * Scratch HSV buffer reused by setColor and PaletteColorListener and passed to buildColors.
     */
    float[] hsvValues = new float[3];

    int radius;
    /**
     * glowWidth is 20dp in pixels: it is both how far the radius animator grows and how far the
     * gradient reaches past radius.
     */
    int glowWidth;
    int centerX;
    int centerY;

    public TouchLayout(Context context) {
        this(context, null);
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        radius = 0;
        glowWidth = DisplayUtil.dp2px(getContext(), 20.0F);
        // The center is a fixed pixel point, not derived from the view size, and there is no
        // public setter.
        centerX = 300;
        centerY = 300;
    }

    public void startAnimation() {
        // 闪光动画
        final ValueAnimator popAnimation = ValueAnimator.ofInt(radius, radius + glowWidth);
        popAnimation.setDuration(400L);
        popAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        popAnimation.addUpdateListener(new RadiusUpdateListener(this));
        popAnimation.setTarget(this);
        popAnimation.start();
        // 消失动画
        final ValueAnimator alphaAnimation = ValueAnimator.ofInt(255, 0);
        alphaAnimation.setDuration(400L);
        alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimation.addUpdateListener(new AlphaUpdateListener(this));
        alphaAnimation.setTarget(this);
        alphaAnimation.start();
    }

    /**
     * Same hue, saturation and value for both stops; alpha is 60 at the gradient center and 200 at
     * its edge, so the color is denser toward the rim.
     */
    public int[] buildColors(float hsvValues[]) {
        int a1 = 60;
        int a2 = 200;
        int srcColor = Color.HSVToColor(a1, hsvValues);
        int dstColor = Color.HSVToColor(a2, hsvValues);
        return new int[]{srcColor, dstColor};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsvValues);
        // The gradient radius is taken from radius now; later radius changes don't reshape the
        // shader until it is rebuilt.
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, radius + glowWidth, buildColors(hsvValues),
                new float[]{0f, 1f}, Shader.TileMode.REPEAT);
        paint.setShader(radialGradient);
        startAnimation();
    }

    public void setPalette(int resId) {
        PaletteLoader.getInstance().load(getResources(), resId, new PaletteColorListener(this));
        // Runs right after the load request, whenever the listener later sets the shader.
        startAnimation();
    }

}
