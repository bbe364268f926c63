/*
 * Jitters every character up, down and sideways by 3 dp. Two 600 ms keyframe animators loop
 * forever and reverse direction on each pass. Clipping is turned on for this effect, and
 * iniStartCharAnimState leaves the character as it is.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 字幕抖动效果
 */
public class ShakeAnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        return 600;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setOffsetx(0);
        charAnim.setOffsety(0);
    }

    /**
     * Holds the shake amplitude in pixels, recomputed from 3 dp on every build call.
     */
    private float shake;
    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return true;
    }

    /**
     * 构建一个动画
     *
     * @param charAnim 子字符动画
     * @param i        构建到哪一个字符
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        // Converts 3 dp to pixels through DisplayUtil, using the context held in AppContextHolder.
        shake = DisplayUtil.dp(AppContextHolder.context,3f);
        // Fourteen keyframes over 600 ms give 13 steps of about 46 ms each. REVERSE plays the
        // sequence backward on the next pass, and both ends are 0, so the loop never jumps.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(charAnim, "offsety",0,shake,-shake,shake,0,-shake,0,shake,shake,0,shake,0,shake,0);
        animator5.setDuration(600);
        animator5.setRepeatCount(ValueAnimator.INFINITE);
        animator5.setRepeatMode(ValueAnimator.REVERSE);
        charAnim.addStartAnim(animator5);

        // Uses a different pattern from the vertical one but the same keyframe count and timing,
        // so x and y move out of step and trace an uneven path.
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(charAnim, "offsetx",0,-shake,0,0,shake,-shake,0,-shake,shake,0,-shake,shake,-shake,0);
        animator6.setDuration(600);
        animator6.setRepeatCount(ValueAnimator.INFINITE);
        animator6.setRepeatMode(ValueAnimator.REVERSE);
        charAnim.addStartAnim(animator6);
        charAnim.setStartAnimDuration(600);
        charAnim.setForeverLoopAnim(true);

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {

    }


}
