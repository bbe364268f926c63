/*
 * Fades characters in at random times. On the first build call it draws a permutation of 0..n-1.
 * Character i then waits randoms.get(i) slots of 400 ms before a 400 ms linear fade. The list is
 * stored on the instance, so later builds reuse the same order. The end animation fades all
 * characters out together in 100 ms.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 随机显示 字幕效果
 */
public class RevealingAnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        // Reads randoms.size(), so it depends on the list that the first onBuilderStartAnimation
        // call builds; before that, randoms is null.
        return (randoms.size()+1)*400+1200+100;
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
        // 首个字符时生成不重复的随机显示顺序
        if(i == 0 && randoms == null){
            randoms = new ArrayList<>();
            Random random = new Random();
            // Each pick repeats until it lands on an index not yet taken, so the list ends up
            // holding each index exactly once. Picks take more tries as the list fills.
            for(int j = 0;j <getCharSize();j++){
                Integer r;
                do {
                    r = random.nextInt(getCharSize());
                }while (randoms.contains(r));
                randoms.add(r);
            }
        }
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",0,255);
        animator3.setDuration(400);
        animator3.setInterpolator(new LinearInterpolator());
        // With 3 characters and order [2,0,1], character 0 starts at 800 ms, character 1 at 0 ms
        // and character 2 at 400 ms.
        animator3.setStartDelay(randoms.get(i)*400);
        charAnim.addStartAnim(animator3);

        // For 3 characters this is (3+1)*400+1200+100 = 2900 ms, the same for every character.
        charAnim.setStartAnimDuration((randoms.size()+1)*400+1200+100);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",255,0);
        animator3.setDuration(100);
        charAnim.addEndAnim(animator3);
        charAnim.setEndAnimDuration(100);
    }

    private List<Integer> randoms;
    private List<Integer> container;
    private int temp;
}
