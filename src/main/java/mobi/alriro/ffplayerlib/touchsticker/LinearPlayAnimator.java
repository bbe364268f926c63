package mobi.alriro.ffplayerlib.touchsticker;

import android.animation.ValueAnimator;

/**
 * Plays its animators back to back, in the order given: seeking to a time seeks only the one
 * whose window holds it, so phases that write the same property (fade in, hold, fade out) do not
 * overwrite each other. Past the end the last one holds its end value.
 */
public class LinearPlayAnimator extends ValueAnimator {
    private final ValueAnimator[] animators;

    public LinearPlayAnimator(ValueAnimator... animators) {
        this.animators = animators;
    }

    @Override
    public void setCurrentPlayTime(long playTime) {
        long offset = 0;
        for (int i = 0; i < animators.length; i++) {
            ValueAnimator animator = animators[i];
            long length = animator.getDuration();
            if (playTime < offset + length || i == animators.length - 1) {
                animator.setCurrentPlayTime(Math.max(0, Math.min(playTime - offset, length)));
                return;
            }
            offset += length;
        }
    }

    @Override
    public long getDuration() {
        long sum = 0;
        for (ValueAnimator animator : animators) {
            sum += animator.getDuration();
        }
        return sum;
    }
}
