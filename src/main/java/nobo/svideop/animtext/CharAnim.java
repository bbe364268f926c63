/*
 * Holds the animatable drawing state of one character and paints it. Subclass builders put
 * animators into start and end lists, and each onDraw seeks them to a time derived from the
 * owner's startTime and endTime, so they write new values through the setters. Outside their
 * windows, the owner's iniStartCharAnimState or iniDefaultCharAnimState resets the fields instead.
 * There are two paints: a fill paint and a bold stroke paint for the optional border. The drop
 * shadow goes on the stroke paint when the border is on and on the fill paint otherwise.
 */
package nobo.svideop.animtext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class CharAnim {
    private AnimText animText;
    private CharSequence aChar;
    private int shadowColor = Color.WHITE;
    private int borderColor = Color.WHITE;
    private float radiusShadow;
    private int dxShadow;
    private int dyShadow;
    private Typeface typeface;
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    private String colorGradual;
    private boolean isUseBorder = false;
    /**
     * Border stroke width in whole pixels from 2dp. onDraw also divides it by four to offset the
     * stroke copy.
     */
    private final int sideTracesWidthPX;
    private Paint sideTracesPaint;
    private Context context = AppContextHolder.context;
    // 透明度 0-255
    private int alpha;
    // 水平缩放
    private float scaleX = 1f;
    // 颜色
    private int color;
    // 阴影模糊值
    private float blurRadius;
    // X偏移量
    private float offsetx;
    // Y偏移量
    private float offsety;
    // 旋转度
    private float rotate;
    // 缩放比率
    private float scaleSize;
    // 大小
    private float size;
    // 偏移大小
    private float offsetSize;
    // 倾斜度
    private float skew;
    // X
    private float x;
    // Y
    private float y;
    // 动画
    private List<ValueAnimator> startAnimators;
    // 结束动画
    private List<ValueAnimator> endAnimators;

    /**
     * Length in ms of this character's start window in non-loop mode, and the cycle length in loop
     * mode.
     */
    private long startAnimDuration;

    /**
     * Length in ms of the window before endTime in which the end animators run.
     */
    private long endAnimDuration;
    // 循环动画
    private boolean foreverLoopAnim;

    private Paint paint;

    public CharAnim(CharSequence aChar, AnimText animText) {
        this.aChar = aChar;
        paint = new Paint();
        paint.setAntiAlias(true);
        startAnimators = new ArrayList<>();
        endAnimators = new ArrayList<>();
        this.animText = animText;
        // Shadow defaults are a 2dp blur radius and 1.5dp offsets; setPaintShadowLayer gives the
        // offsets their sign per direction.
        radiusShadow = DisplayUtil.dpToPx(AppContextHolder.context, 2.0f);
        dxShadow = DisplayUtil.dpToPx(AppContextHolder.context, 1.5f);
        dyShadow = DisplayUtil.dpToPx(AppContextHolder.context, 1.5f);
        sideTracesWidthPX = DisplayUtil.dpToPx(AppContextHolder.context, 2);
        sideTracesPaint = new Paint();
        //强制加粗
        sideTracesPaint.setFakeBoldText(true);
        sideTracesPaint.setAntiAlias(true);
        //设置绘制的 画笔属性是“空心”。
        sideTracesPaint.setStyle(Paint.Style.STROKE);
        sideTracesPaint.setColor(Color.BLACK);
        //设置描边宽度。
        sideTracesPaint.setStrokeWidth(sideTracesWidthPX);
    }

    /**
     * 终止动画
     *
     * @param anim 动画
     */
    public void addEndAnim(ValueAnimator anim) {
        // Animators are never started, only seeked by onDraw, so their delay and duration act as
        // positions on the text's timeline.
        endAnimators.add(anim);
    }

    /**
     * 起始动画
     *
     * @param anim 动画
     */
    public void addStartAnim(ValueAnimator anim) {
        startAnimators.add(anim);
    }

    public int getAlpha() {
        return alpha;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getColor() {
        return color;
    }

    public String getColorGradual() {
        return colorGradual;
    }

    public long getEndAnimDuration() {
        return endAnimDuration;
    }

    public float getOffsetSize() {
        return offsetSize;
    }

    public float getOffsetx() {
        return offsetx;
    }

    public float getOffsety() {
        return offsety;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public float getRotate() {
        return rotate;
    }

    public float getScaleSize() {
        return scaleSize;
    }

    public float getScaleX() {
        return scaleX;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getSize() {
        return size;
    }

    public float getSkew() {
        return skew;
    }

    public long getStartAnimDuration() {
        return startAnimDuration;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public CharSequence getaChar() {
        return aChar;
    }

    public boolean isForeverLoopAnim() {
        return foreverLoopAnim;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    /**
     * 绘制背景
     *
     * @param canvas
     * @param currentTime 起始时间
     */
    public void onDraw(Canvas canvas, long currentTime) {
        // The startTime and endTime fields place the current clock, while the getters give the
        // full span used as the loop length.
        long startTime = animText.startTime;
        long endTime = animText.endTime;
        // playTime is negative before startTime. That still enters the start branch, every delay
        // check fails, and the start state is applied.
        long playTime = currentTime - startTime;
        long playEndTime = Math.abs(endTime - currentTime);
        long onceDuration = (animText.getEndTime() - animText.getStartTime());
        // In loop mode the start branch covers the whole span, so the start animators repeat until
        // endTime.
        long startAniDuration = foreverLoopAnim ? onceDuration : startAnimDuration;
        long endAniDuration = endAnimDuration;

        // 根据时间，修改属性动画值
        if (startAnimators != null && playTime <= startAniDuration) {
            // 如果持续播放：playTime % startAniDuration
            boolean anyAnimPlayFailed = true;
            for (ValueAnimator valueAnimator : startAnimators) {
                long d;
                // 循环动画跟非循环动画区分
                if (foreverLoopAnim) {
                    long startDelay = valueAnimator.getStartDelay();
                    long durationAniDuration = valueAnimator.getDuration();
                    // 开始的偏移时间
                    long loopStartTime = playTime / startAnimDuration * startAnimDuration;
                    // 当前持续时间减去开始偏移时间，得到真实的当前持续时间
                    long nowPlayTime = playTime - loopStartTime - startDelay;
                    // Animators outside their slice of the cycle are skipped, and the fields they
                    // drive keep their last values.
                    if (nowPlayTime < 0 || nowPlayTime > durationAniDuration) {
                        // 还不到播放时间，或者不是当前这条在动画区间
                        continue;
                    }
                    valueAnimator.setCurrentPlayTime(nowPlayTime);
                } else {
                    // 未开始动画过滤
                    d = (playTime - valueAnimator.getStartDelay());
                    // Animators whose startDelay has not passed are left alone; this is how
                    // subclasses stagger characters by index.
                    if (d < 0) {
                        continue;
                    }
                    valueAnimator.setCurrentPlayTime(d);
                }
                anyAnimPlayFailed = false;
            }

            // 设裸字的参数
            if (anyAnimPlayFailed)
                animText.iniStartCharAnimState(this);

        } else if (startAnimators != null && (playEndTime) > endAniDuration) {
            // 判别为默认的字参数（裸字）
            animText.iniDefaultCharAnimState(this);
        } else if (endAnimators != null && (playEndTime) <= endAniDuration) {
            for (ValueAnimator valueAnimator : endAnimators) {
                // This is the time into the end window minus the delay. With endAnimDuration 1000
                // and 300 ms left, 700 ms have elapsed, so an animator delayed by 700 is seeked to
                // 0.
                long d = (endAniDuration - playEndTime) - valueAnimator.getStartDelay();
                if (d < 0) {
                    continue;
                }
                valueAnimator.setCurrentPlayTime(d);
            }
        }
        //倾斜度
        paint.setTextSkewX(skew);
        //画笔颜色
        paint.setColor(color);
        //颜色渐变
        if (colorGradual != null) {
            // A non-null colorGradual replaces color; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            paint.setColor(Color.parseColor(colorGradual));
        }
        //字大小
        paint.setTextSize(size + offsetSize);
        //透明度
        paint.setAlpha(alpha);
        //横向放大
        paint.setTextScaleX(scaleX);
        //发光效果
        if (blurRadius > 0) {
            try {
                // The radius is scaled by ten to make the small animated value a visible glow.
                // BlurMaskFilter rejects a radius that is not above zero, which the check above
                // excludes.
                paint.setMaskFilter(new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            paint.setMaskFilter(null);
        }

        // The stroke copy is drawn before the fill so the fill sits over it, shifted left and down
        // by a quarter of the stroke width. With a 6px stroke, integer division gives a 1px shift.
        if (isUseBorder) {
            sideTracesPaint.setTextSize(size + offsetSize);
            sideTracesPaint.setColor(borderColor);
            sideTracesPaint.setAlpha(alpha);
            sideTracesPaint.setTextSkewX(skew);
            sideTracesPaint.setTextScaleX(scaleX);
            if (blurRadius > 0) {
                sideTracesPaint.setMaskFilter(new BlurMaskFilter(blurRadius * 10, BlurMaskFilter.Blur.NORMAL));
            } else {
                sideTracesPaint.setMaskFilter(null);
            }
            canvas.drawText(aChar, 0, aChar.length(), x + offsetx - (sideTracesWidthPX / 4), y + offsety + (sideTracesWidthPX / 4), sideTracesPaint);
        }
        // 绘制文字
        canvas.drawText(aChar, 0, aChar.length(), x + offsetx, y + offsety, paint);
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorGradual(String colorGradual) {
        this.colorGradual = colorGradual;
    }

    public void setEndAnimDuration(long endAnimDuration) {
        this.endAnimDuration = endAnimDuration;
    }

    public void setForeverLoopAnim(boolean foreverLoopAnim) {
        this.foreverLoopAnim = foreverLoopAnim;
    }

    public void setOffsetSize(float offsetSize) {
        this.offsetSize = offsetSize;
    }

    public void setOffsetx(float offsetx) {
        this.offsetx = offsetx;
    }

    public void setOffsety(float offsety) {
        this.offsety = offsety;
    }

    /**
     * 设置阴影
     *
     * @param shadowAlign 阴影方位
     */
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        // The field keeps the value as passed, null included; only the local copy becomes NONE, so
        // the switch cannot fail on null.
        this.shadowAlign = shadowAlign;

        if (shadowAlign == null) {
            shadowAlign = TextDrawer.SHADOWALIGN.NONE;
        }
        //先	关闭已有字的阴影
        Paint unshadowedPaint = null;
        Paint shadowPaint = null;
        // The shadow goes on only one paint, and the other paint's shadow is cleared, so toggling
        // the border moves it rather than doubling it.
        if (isUseBorder) {
            shadowPaint = sideTracesPaint;
            unshadowedPaint = this.paint;
        } else {
            unshadowedPaint = sideTracesPaint;
            shadowPaint = this.paint;
        }

        unshadowedPaint.setShadowLayer(0, 0f, 0f, 0);

        // Each direction sets the signs of the offsets: LEFT and TOP are negative, RIGHT and
        // BOTTOM positive, and CENTER has none. LEFT_TOP therefore casts the shadow up and to the
        // left.
        switch (shadowAlign) {
            case NONE:
                shadowPaint.setShadowLayer(0, 0f, 0f, 0);
                break;
            case LEFT_TOP:
                shadowPaint.setShadowLayer(radiusShadow, -dxShadow, -dyShadow, shadowColor);
                break;
            case LEFT:
                shadowPaint.setShadowLayer(radiusShadow, -dxShadow, 0f, shadowColor);
                break;
            case LEFT_BOTTOM:
                shadowPaint.setShadowLayer(radiusShadow, -dxShadow, dyShadow, shadowColor);
                break;
            case BOTTOM:
                shadowPaint.setShadowLayer(radiusShadow, 0f, dyShadow, shadowColor);
                break;
            case RIGHT_TOP:
                shadowPaint.setShadowLayer(radiusShadow, dxShadow, -dyShadow, shadowColor);
                break;
            case RIGHT:
                shadowPaint.setShadowLayer(radiusShadow, dxShadow, 0f, shadowColor);
                break;
            case RIGHT_BOTTOM:
                shadowPaint.setShadowLayer(radiusShadow, dxShadow, dyShadow, shadowColor);
                break;
            case TOP:
                shadowPaint.setShadowLayer(radiusShadow, 0f, -dyShadow, shadowColor);
                break;
            case CENTER:
                shadowPaint.setShadowLayer(radiusShadow, 0f, 0f, shadowColor);
                break;
        }
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        // The Paint copies the shadow parameters only when setPaintShadowLayer runs, so a change
        // needs this re-apply.
        setPaintShadowLayer(shadowAlign);//刷新
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        setPaintShadowLayer(shadowAlign);//刷新
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public void setStartAnimDuration(long startAnimDuration) {
        this.startAnimDuration = startAnimDuration;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        // 描边画笔
        sideTracesPaint.setTypeface(this.typeface);
        // Re-applies the shadow after the typeface change.
        setPaintShadowLayer(shadowAlign);//刷新paint
    }

    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        // Switching the border moves the shadow between the two paints.
        setPaintShadowLayer(shadowAlign);//刷新
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setaChar(CharSequence aChar) {
        this.aChar = aChar;
    }
}
