/*
 * Builds two blurred, full-width masks that close in from the top and bottom until they meet at
 * the vertical center. Each animates over 2500 ms, slowing as it ends. onBuild only sets up these
 * masks and appends them to the caller's list, top first.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class CloseScreenFramePart extends MovieScreenFramePart {
    public CloseScreenFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public CloseScreenFramePart(int index, long start, long end, float centerXRatio, float centerYRatio) {
        super(index, start, end, centerXRatio, centerYRatio);
    }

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
        ScreenMask maskTop = new ScreenMask();
        maskTop.setXStartRatio(0.0f);
        maskTop.setXEndRatio(1.0f);
        maskTop.setYStartRatio(0f);
        maskTop.setBlur(true);

        // Drives setYEndRatio by property name, growing the top mask from zero height to half the
        // screen.
        ObjectAnimator animTop = ObjectAnimator.ofFloat(maskTop, "yEndRatio", 0f, 0.5f);
        long animTime = 2500;
        setAnim(animTop, animTime);
        maskTop.setAnimators(animTop);
        screenMasks.add(maskTop);

        ScreenMask maskBottom = new ScreenMask();
        maskBottom.setXStartRatio(0.0f);
        maskBottom.setXEndRatio(1.0f);
        maskBottom.setYEndRatio(1f);
        maskBottom.setBlur(true);

        // The bottom mask keeps its end at 1 and moves its start from 1 to 0.5, so it meets the
        // top mask at 0.5 when both finish.
        ObjectAnimator animBottom = ObjectAnimator.ofFloat(maskBottom, "yStartRatio", 1f, 0.5f);
        setAnim(animBottom, animTime);
        maskBottom.setAnimators(animBottom);
        screenMasks.add(maskBottom);
    }

}
