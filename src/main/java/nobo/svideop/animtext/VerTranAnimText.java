/*
 * Moves all characters as one block: they slide down from one height above into place over 1000
 * ms, then keep moving down by one height over 1000 ms to leave. Neither method reads index, so
 * every character gets the same timing.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class VerTranAnimText extends AnimText {
    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    /**
     * Text slides down from -height into place over 1000 ms. All characters move together because
     * index adds no delay.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        long time = 1000;
        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"offsety",-height,0);
        animator.setDuration(time);
        charAnim.addStartAnim(animator);

        charAnim.setStartAnimDuration(time);
    }

    /**
     * This equals the single 1000 ms entry each character gets, because there is no stagger.
     */
    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        long time = 1000;
        // The exit runs from 0 to +height, the same downward direction as the entry, so the text
        // passes through from top to bottom.
        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"offsety",0,height);
        animator.setDuration(time);
        charAnim.addEndAnim(animator);

        charAnim.setEndAnimDuration(time);
    }
}
