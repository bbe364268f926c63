/*
 * Slides every character in from one text width to the left while fading alpha from 128 to 255.
 * Characters start in index order, 100 ms apart. The slides overlap, because each lasts 300 ms but
 * the next one begins only 100 ms later. The reported total times are counted in 300 ms steps per
 * character instead.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * 先逐个左进的再停留显示 字幕效果
 */
public class LeftEntryAnimText extends AnimText{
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
        // i=0 starts at once, and i=3 starts at 300 ms and finishes at 600 ms.
        animator3.setStartDelay(i*100);
        charAnim.addStartAnim(animator3);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(charAnim,
                "offsetx",-width,0);
        animator5.setDuration(300);
        animator5.setStartDelay(i*100);
        charAnim.addStartAnim(animator5);
        // Duration is counted in the same 100 ms steps as the starts: i=2 gets 500 ms.
        charAnim.setStartAnimDuration(i*100+300);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {

    }


}
