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

    /**
     * Entry runs in two phases: the slide on "offsetx" from -width covers 0–300 ms, then the skew
     * eases from -1 to 0 over 300–800 ms. The 1000 ms total leaves 200 ms of rest.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int nextIndex) {
        ObjectAnimator whiteAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0);
        whiteAnim.setDuration(300);
        charAnim.addStartAnim(whiteAnim);

        whiteAnim = ObjectAnimator.ofFloat(charAnim, "skew", -1, 0);
        whiteAnim.setDuration(500);
        charAnim.addStartAnim(whiteAnim);
        whiteAnim.setStartDelay(300);

        charAnim.setStartAnimDuration(1000);
    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    /**
     * The exit animators have no delay. "offsetx" runs from 0 to width*2 over 600 ms, and the skew
     * reaches 1 within the first 300 ms.
     */
    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int nextIndex) {
        ObjectAnimator whiteAnim = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, width*2);
        whiteAnim.setDuration(300*2);
        charAnim.addEndAnim(whiteAnim);

        whiteAnim = ObjectAnimator.ofFloat(charAnim, "skew", 0, 1);
        whiteAnim.setDuration(300);
        charAnim.addEndAnim(whiteAnim);

        charAnim.setEndAnimDuration(1000);
    }
}
