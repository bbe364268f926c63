/*
 * Drops characters in one after another. Each starts 300 ms after the previous one, fades from
 * half to full alpha, and shrinks from 100dp larger to its base size. All characters vanish in the
 * last 100 ms.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.util.Log;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class FallAnimText extends AnimText {
    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // Characters whose delay has not passed stay invisible; CharAnim calls this when none of
        // their animators apply.
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        charAnim.setOffsetSize(0);
    }

    @Override
    public long getStartAnimDuration() {
        return 300 * getCharSize();
    }

    @Override
    public long getSuggestedTime() {
        return 300 * getCharSize() + 300 + 1000;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 128, 255);
        objectAnimator.setDuration(300);
        objectAnimator.setStartDelay(index * 300);
        charAnim.addStartAnim(objectAnimator);

        // offsetSize is added to the text size in CharAnim, so the character starts 100dp larger
        // and settles at its base size.
        objectAnimator = ObjectAnimator.ofFloat(charAnim, "offsetSize", DisplayUtil.dpToPx(AppContextHolder.context, 100), 0);
        Log.i("tag", "onBuilderStartAnimation: " + charAnim.getaChar());
        objectAnimator.setDuration(300);
        objectAnimator.setStartDelay(index * 300);
        charAnim.addStartAnim(objectAnimator);
        // Each window ends when that character lands: index 2 is delayed 600 ms and finishes at
        // 900.
        charAnim.setStartAnimDuration(300 * (index + 1));
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        objectAnimator.setDuration(100);
        charAnim.addEndAnim(objectAnimator);
        charAnim.setEndAnimDuration(100);
    }
}
