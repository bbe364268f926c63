/*
 * Sweeps every character from two widths right of its place to two widths left over 5000 ms,
 * repeating forever. The text crosses the view again and again. Vertical offset is held at 0 in
 * both initial states.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * 从右到左照射过 字幕效果
 */
public class RightInLeftOutAnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        // The reported start duration equals one 5000 ms pass.
        return getSuggestedTime();
    }

    @Override
    public long getSuggestedTime() {
        return 5000;
    }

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

    /**
     * 构建一个动画
     *
     * @param charAnim 子字符动画
     * @param i        构建到哪一个字符
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {

        // All characters share the same range and timing, so the line moves as one block. RESTART
        // is the default repeat mode, so each pass jumps back to the right.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(charAnim, "offsetx",width*2.0f,-width*2.0f);
        animator5.setDuration(5000);
        animator5.setRepeatCount(ValueAnimator.INFINITE);
        charAnim.addStartAnim(animator5);
        charAnim.setStartAnimDuration(5000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {

    }


}
