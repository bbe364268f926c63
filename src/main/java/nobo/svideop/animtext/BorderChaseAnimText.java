/*
 * Animates each character's border colour to blue, one character after another, and repeats
 * forever. Each call to onBuilderStartAnimation gives its character a 300 ms animator that starts
 * at 1000 ms plus 100 ms per earlier call, so the third character starts at 1200 ms.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Color;

public class BorderChaseAnimText extends AnimText {

    private long delay;

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setOffsety(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {

        ObjectAnimator anim = ObjectAnimator.ofInt(charAnim, "borderColor", Color.BLUE);
        anim.setDuration(300);
        anim.setStartDelay(delay + 1000);
        charAnim.addStartAnim(anim);
        charAnim.setUseBorder(true);
        delay += 100;
        charAnim.setStartAnimDuration(getCharSize() * 200 + 1200 + 100);
        charAnim.setForeverLoopAnim(true);
    }

    @Override
    public long getSuggestedTime() {
        // For n characters this is 200·n + 1300 ms; for example, 5 characters give 2300, and
        // getStartAnimDuration gives 2200.
        return 200 * getCharSize() + 1200 + 100;
    }

    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime() - 100;
    }

}
