/*
 * Slides characters toward their places from both sides. Those left of center come from the left
 * and the rest from the right, each starting farther out the farther it sits from center. All
 * slides start together and last 1100 ms, with a 100 ms fade-in. The offset unit is
 * getCharSize()*4 pixels, not a measured width.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;

/**
 * 左右滑入组合 字幕效果
 */
public class LeftRigthSlideAdmissionAnimText extends AnimText{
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
        ObjectAnimator animator5 = null;
        // Even count: 4 characters give a unit of 16. i=0 starts at -(2-0)*16 = -32, i=1 at -16,
        // i=2 at (2-2+1)*16 = +16 and i=3 at +32. No character stays still.
        if(getCharSize()%2 == 0){
            //拆半
            if(i < getCharSize()/2){
                   animator5 = ObjectAnimator.ofFloat(charAnim, "offsetx",-(getCharSize()/2-i)*(getCharSize()*4),0);
            }else{
                   animator5 = ObjectAnimator.ofFloat(charAnim, "offsetx",(i-getCharSize()/2+1)*(getCharSize()*4),0);
            }
        }else{
            //中间不动
            if(i < getCharSize()/2){
                   // Odd count: 5 characters give a unit of 20. i=0 starts at -(2-0)*20 = -40 and
                   // i=1 at -20.
                   animator5 = ObjectAnimator.ofFloat(charAnim, "offsetx",-(getCharSize()/2-i)*(getCharSize()*4),0);
            }else if(i == getCharSize()/2){
                // The middle character (i=2 of 5) has an offset range of zero, so it only fades
                // in.
                animator5 = ObjectAnimator.ofFloat(charAnim, "offsetx",0,0);
            }else if(i >= getCharSize()/2){
                // i=3 starts at (3-2)*20 = +20 and i=4 at +40. This test is always true when
                // reached, because the earlier branches already took the smaller indices.
                animator5 = ObjectAnimator.ofFloat(charAnim, "offsetx",(i-getCharSize()/2)*(getCharSize()*4),0);
            }
        }
        ObjectAnimator animator2 = ObjectAnimator.ofInt(charAnim,
                "alpha", 0,255);
        animator2.setDuration(100);
        charAnim.addStartAnim(animator2);
        if(animator5 != null){
            animator5.setDuration(1100);
            charAnim.addStartAnim(animator5);
        }
        charAnim.setStartAnimDuration(getCharSize()*2000+2000);
    }


    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {

    }


}
