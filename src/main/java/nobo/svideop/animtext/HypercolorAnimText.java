/*
 * Gives each character three animators that repeat forever: a color cycle through fourteen hex
 * stops, an alpha pulse and a size offset. The text keeps shimmering instead of playing once. The
 * initial-state hooks and the end hook leave the character as it is, and clipping is off.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 彩虹色 字幕效果
 */
public class HypercolorAnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        // Matches the 2000 ms period of every animator below, so one reported pass equals one full
        // color cycle.
        return 2000;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    /**
     * 构建一个动画
     *
     * @param charAnim 子字符动画
     * @param i        构建到哪一个字符
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        // ColorEvaluator turns the string stops into in-between values. These are written to the
        // character's colorGradual property by reflection. With RESTART, each cycle jumps from the
        // last stop back to the first.
        ObjectAnimator animator2 = ObjectAnimator.ofObject(charAnim, "colorGradual",
                new ColorEvaluator(), "#008DFA", "#0003FF", "#9000FF", "#FE00FF",
                "#FF0093", "#FF3027", "#FF6926", "#FFC157", "#FFFF67", "#00FF39",
                "#00EC47", "#00F8B8", "#00F6E7", "#00CCF0");
        animator2.setDuration(2000);
        animator2.setRepeatCount(ValueAnimator.INFINITE);
        animator2.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(animator2);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);
        // Five keyframes over 2000 ms dip alpha to 150 twice, so opacity changes direction every
        // 500 ms.
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha", 255, 150, 255, 150, 255);
        animator3.setDuration(2000);
        animator3.setRepeatCount(ValueAnimator.INFINITE);
        animator3.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(animator3);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);
        // offsetSize starts again at 0.85 each cycle, so the size grows and then snaps back once
        // every 2000 ms.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(charAnim,
                "offsetSize", 0.85f, 1f);
        animator5.setDuration(2000);
        animator5.setRepeatCount(ValueAnimator.INFINITE);
        animator5.setRepeatMode(ValueAnimator.RESTART);
        charAnim.addStartAnim(animator5);
        charAnim.setStartAnimDuration(2000);
        charAnim.setForeverLoopAnim(true);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {

    }
}
