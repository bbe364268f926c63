/*
 * Builds two blurred, full-height masks that close in from the left and right edges until they
 * meet at the horizontal center. Each animates over 2000 ms, slowing as it ends. onBuild appends
 * them to the caller's list, left first, and does no bitmap or canvas work.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class Close2ScreenFramePart extends MovieScreenFramePart {
    public Close2ScreenFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public Close2ScreenFramePart(int index, long start, long end, float centerXRatio, float centerYRatio) {
        super(index, start, end, centerXRatio, centerYRatio);
    }

    /**
     * One-shot animation: the given duration, a decelerating curve and no repeats.
     */
    private void setAnim(ValueAnimator anim, long time) {
        anim.setDuration(time);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setRepeatCount(0);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return null;
    }

    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public int hashCode() {
        // Fixed constant, so every instance hashes alike.
        return -513312004;
    }

    @Override
    public void onBuild(List<ScreenMask> screenMasks) {
        long time = 2000;
        ScreenMask maskLeft = new ScreenMask();
        maskLeft.setXStartRatio(0f);
        maskLeft.setYStartRatio(0f);
        maskLeft.setYEndRatio(1f);

        // ObjectAnimator drives setXEndRatio by property name, widening the left mask from zero
        // width to half the screen.
        ObjectAnimator animLeft = ObjectAnimator.ofFloat(maskLeft, "xEndRatio", 0f, 0.5f);
        setAnim(animLeft, time);
        maskLeft.setAnimators(animLeft);
        screenMasks.add(maskLeft);
        maskLeft.setBlur(true);

        ScreenMask maskRight = new ScreenMask();
        maskRight.setXEndRatio(1f);
        maskRight.setYStartRatio(0f);
        maskRight.setYEndRatio(1f);

        // The right mask keeps its end at 1 and moves its start from 1 down to 0.5, so both masks
        // reach 0.5 together.
        ObjectAnimator animRight = ObjectAnimator.ofFloat(maskRight, "xStartRatio", 1f, 0.5f);
        setAnim(animRight, time);
        maskRight.setAnimators(animRight);
        screenMasks.add(maskRight);
        maskRight.setBlur(true);

    }

}
