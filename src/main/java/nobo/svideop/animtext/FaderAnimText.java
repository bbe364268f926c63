/*
 * Fades each character in and out with a glow. During the start window, alpha rises from 0 to 255
 * in 200 ms while blur falls from 1.2dp to 0 over 1000 ms. In the last 1000 ms, blur rises back
 * and alpha drops during the final 300 ms.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class FaderAnimText extends AnimText {

    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        // This matches the first frame of the start animators, so characters stay hidden and
        // blurred until their animators apply.
        charAnim.setAlpha(0);
        charAnim.setBlurRadius(DisplayUtil.dpToPx(AppContextHolder.context, 1.2f));
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        // This matches the last frame of the start animators, so nothing jumps when the start
        // window ends.
        charAnim.setAlpha(255);
        charAnim.setBlurRadius(0);
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 0, 255);
        objectAnimator.setDuration(200);
        charAnim.addStartAnim(objectAnimator);

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(charAnim, "blurRadius", DisplayUtil.dpToPx(AppContextHolder.context, 1.2f), 0);
        objectAnimator1.setDuration(1000);
        charAnim.addStartAnim(objectAnimator1);
        charAnim.setStartAnimDuration(1000);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(charAnim, "alpha", 255, 0);
        objectAnimator.setDuration(300);
        // Within the 1000 ms end window, this starts the fade 700 ms in, which is 300 ms before
        // endTime.
        objectAnimator.setStartDelay(700);
        charAnim.addEndAnim(objectAnimator);

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(charAnim, "blurRadius", 0,
                DisplayUtil.dpToPx(AppContextHolder.context, 1.2f));
        objectAnimator1.setDuration(1000);
        charAnim.addEndAnim(objectAnimator1);
        charAnim.setEndAnimDuration(1000);
    }
}
