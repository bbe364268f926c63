/*
 * Builds a screen frame from two full-width masks that grow in from the top and bottom edges,
 * adding them to the list passed to onBuild. The top mask's yEndRatio animates from 0 to 0.1 and
 * the bottom mask's yStartRatio from 1 to 0.9. Each runs over 1000 on a decelerate curve with no
 * repeat, ending as two bands a tenth of the height each.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.List;

public class FilmScreenFramePart extends MovieScreenFramePart {

    /**
     * Sets every type, time and ratio argument to zero.
     */
    public FilmScreenFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public FilmScreenFramePart(int type, long startTime, long duration, float wRatio, float hRatio) {
        super(type, startTime, duration, wRatio, hRatio);
    }

    @Override
    public FramePart copy() {
        return null;
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return null;
    }

    @Override
    public int hashCode() {
        return -146772560;
    }

    @Override
    public void onBuild(List<ScreenMask> screenMasks) {

        ScreenMask maskUp = new ScreenMask();
        maskUp.setXStartRatio(0f);
        maskUp.setXEndRatio(1f);
        maskUp.setYStartRatio(0f);
        ObjectAnimator up = ObjectAnimator.ofFloat(maskUp, "yEndRatio", 0f, 0.1f);
        setAnim(up, 1000);
        maskUp.setAnimators(up);
        screenMasks.add(maskUp);

        ScreenMask maskBottom = new ScreenMask();
        maskBottom.setXStartRatio(0f);
        maskBottom.setXEndRatio(1f);
        maskBottom.setYEndRatio(1f);
        ObjectAnimator bottom = ObjectAnimator.ofFloat(maskBottom, "yStartRatio", 1f, 0.9f);
        setAnim(bottom, 1000);
        maskBottom.setAnimators(bottom);
        screenMasks.add(maskBottom);
    }

    private void setAnim(ValueAnimator animator, long duration) {
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatCount(0);
    }

}
