/*
 * Makes characters hop one after another: each rises by 0.8 of the text height in 300 ms and falls
 * back with a bounce. The delay field staggers each later character by another 100 ms. Because
 * delay only grows, it keeps adding up across build calls on the same instance.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.view.animation.BounceInterpolator;

/**
 * 跳动显示 字幕效果
 */
public class JumpAnimText extends AnimText{
    private long delay;

    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        return getSuggestedTime()-100;
    }

    @Override
    public long getSuggestedTime() {
        // For 5 characters this is 300+300+600+5*200+100 = 2300 ms, and getStartAnimDuration
        // reports 2200 ms.
        return 300+300+600+getCharSize()*200+100;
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
        // A negative offsety moves the character up, and the rise waits for the current stagger
        // delay.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(charAnim, "offsety",0,-height*0.8f);
        animator2.setDuration(300);
        animator2.setStartDelay(delay);
        charAnim.addStartAnim(animator2);

        ObjectAnimator animator5 = ObjectAnimator.ofFloat(charAnim, "offsety",-height*0.8f,0);
        animator5.setDuration(300);
        // Starts exactly when the rise ends, so the fall follows with no gap.
        animator5.setStartDelay(delay + 300);
        animator5.setInterpolator(new BounceInterpolator());
        charAnim.addStartAnim(animator5);


        charAnim.setStartAnimDuration(getCharSize()*200+1200+100);
        charAnim.setForeverLoopAnim(true);

        // The third character (i=2) therefore rises at 200 ms and lands at 800 ms.
        delay+=100;

    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {

    }
}
