/*
 * Fades characters in one after another in index order, each over 100 ms. At the end, all
 * characters fade out together in 100 ms.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * 渐进显示 字幕效果
 */
public class RevealAnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        // With 5 characters the start phase spans 5*100+200 = 700 ms, while the last character
        // finishes at 500 ms.
        return getCharSize()*100+100*2;
    }

    @Override
    public long getSuggestedTime() {
        return getCharSize()*100+100+1000;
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

    /**
     * 构建一个动画
     *
     * @param charAnim 子字符动画
     * @param i        构建到哪一个字符
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int i) {

        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",0,255);
        animator3.setDuration(100);
        // i=0 starts at once and i=4 starts at 400 ms.
        animator3.setStartDelay(i*100);
        charAnim.addStartAnim(animator3);
        // Each character's start phase ends with its own fade, so i=4 gets 500 ms.
        charAnim.setStartAnimDuration(i*100+100);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",255,0);
        animator3.setDuration(100);
        // There is no start delay, so every character fades out at the same moment.
        charAnim.addEndAnim(animator3);
        charAnim.setEndAnimDuration(100);
    }

}
