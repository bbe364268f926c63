/*
 * Slides characters in from the left one at a time while fading each from half to full alpha. The
 * last character moves first and the first character moves last. Each character has its own 300 ms
 * slot, so the whole entry takes 300 ms per character plus 300.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * 先移位后显现 字幕效果
 */
public class LeftEntry2AnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        return 300 * getCharSize() + 300;
    }

    @Override
    public long getSuggestedTime() {
        return 300 * getCharSize() + 300+1000;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    private CharAnim charAnim;
    /**
     * 构建一个动画
     *
     * @param charAnim 子字符动画
     * @param i        构建到哪一个字符
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {
        this.charAnim = charAnim;
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",128,255);
        animator3.setDuration(300);
        // Reverse order: with 4 characters, i=3 starts at 0 ms and i=0 starts at (4-0-1)*300 = 900
        // ms.
        animator3.setStartDelay((getCharSize()-i-1)*300);
        charAnim.addStartAnim(animator3);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(charAnim,
                "offsetx",-width,0);
        animator5.setDuration(300);
        animator5.setStartDelay((getCharSize()-i-1)*300);
        charAnim.addStartAnim(animator5);
        // Ends this character's start phase when its own slide ends, so i=0 of 4 gets 900+300 =
        // 1200 ms.
        charAnim.setStartAnimDuration((getCharSize()-i-1)*300+300);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {

    }


}
