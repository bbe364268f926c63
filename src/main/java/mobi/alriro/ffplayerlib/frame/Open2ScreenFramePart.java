/*
 * Builds a transition from two blurred ScreenMask bands that meet at the middle of the frame and
 * slide outward. The left band spans from 0 to an xEndRatio that moves from 0.5 to -0.1. The right
 * band spans from an xStartRatio that moves from 0.5 to 1.1 up to 1. Both run linearly over 2000
 * ms and cover the full height. Both copy overloads return null.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.List;

/**
 * 两边开屏
 */
public class Open2ScreenFramePart extends MovieScreenFramePart {

    /**
     * Zero index, times and scales; only onBuild's masks define the effect.
     */
    public Open2ScreenFramePart(){
        this(0, 0, 0, 0, 0);
    }

    public Open2ScreenFramePart(int index, long startEffectTimeInMs, long endEffectTimeInMs, float baseScale, float alphaScale) {
        super(index, startEffectTimeInMs, endEffectTimeInMs, baseScale, alphaScale);
    }

    /**
     * 这里不用实现，直接返回null
     */
    @Override
    public FramePart copy() {
        return null;
    }

    /**
     * 这里不用实现，直接返回null
     */
    @Override
    public FramePart copy(long startTime, long endTime) {
        return null;
    }

    @Override
    public int hashCode() {
        return -513312004;
    }

    @Override
    public void onBuild(List<ScreenMask> screenMasks) {
        ScreenMask screenMask = new ScreenMask();
        screenMask.setXStartRatio(0f);
        screenMask.setYStartRatio(0f);
        screenMask.setYEndRatio(1);
        // Overshoots to -0.1 so the band's moving edge ends past the left border rather than
        // exactly on it.
        ObjectAnimator oa = ObjectAnimator.ofFloat(screenMask, "xEndRatio", 0.5f, -0.1f);
        setAnim(oa, 2000);
        screenMask.setAnimators(oa);
        screenMasks.add(screenMask);
        screenMask.setBlur(true);
        screenMask = new ScreenMask();
        screenMask.setXEndRatio(1);
        screenMask.setYStartRatio(0f);
        screenMask.setYEndRatio(1);
        // Mirrors the left band; 1.1 carries the moving edge past the right border.
        oa = ObjectAnimator.ofFloat(screenMask, "xStartRatio", 0.5f, 1.1f);
        setAnim(oa, 2000);
        screenMask.setAnimators(oa);
        screenMasks.add(screenMask);
        screenMask.setBlur(true);
    }

    private void setAnim(ValueAnimator va, long duration){
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(0);
    }
}
