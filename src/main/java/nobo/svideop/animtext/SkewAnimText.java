/*
 * Animates each character in by sliding it from one view width to the left while a skew
 * straightens, and out by sliding it two widths right while it skews the other way. The entry uses
 * an offset from 0 to 300 ms, then a skew from 300 to 800 ms, inside the 1000 ms that both the
 * per-character duration and getStartAnimDuration report.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * skew 动画
 */
public class SkewAnimText extends AnimText {

    private  int delay;

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    public long getSuggestedTime() {
        return 1000;
    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0);
        animator.setDuration(300);
        charAnim.addStartAnim(animator);

        // The 300 ms start delay equals the offset's duration, so the skew starts only once the
        // character has stopped moving.
        animator = ObjectAnimator.ofFloat(charAnim, "skew", -1, 0);
        animator.setDuration(500);
        charAnim.addStartAnim(animator);
        animator.setStartDelay(300);

        charAnim.setStartAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        // Both exit animators start at once, so the skew reaches 1 halfway through the 600 ms
        // slide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, width*2);
        animator.setDuration(300*2);
        charAnim.addEndAnim(animator);

        animator = ObjectAnimator.ofFloat(charAnim, "skew", 0, 1);
        animator.setDuration(300);
        charAnim.addEndAnim(animator);

        charAnim.setEndAnimDuration(1000);
    }
}
