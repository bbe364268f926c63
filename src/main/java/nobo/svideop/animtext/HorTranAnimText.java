/*
 * Slides the text in from the left and out to the right by one inherited width. offsetx goes from
 * -width to 0 over the first second and from 0 to width over the last second. The default and
 * pre-start states leave the offsets untouched.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

public class HorTranAnimText extends AnimText {

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        // Both ends of the slide read width when the animators are built, so later width changes
        // do not affect them.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", -width, 0);
        objectAnimator.setDuration(1000);
        charAnim.addStartAnim(objectAnimator);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsetx", 0, width);
        objectAnimator.setDuration(1000);
        charAnim.addEndAnim(objectAnimator);
        charAnim.setEndAnimDuration(1000);
    }
}
