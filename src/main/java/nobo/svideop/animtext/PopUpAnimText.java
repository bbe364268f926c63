/*
 * Pops the whole text as one block. It animates its own whScale field instead of scaling each
 * character, and onDraw scales the canvas about the text center before drawing every character. On
 * start the scale goes 1→1.3→1→1.2→1 while characters fade in. On end it swells to 1.3 and shrinks
 * to 0 while they fade out.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;

/**
 * 弹出显示的整体 字幕效果
 */
public class PopUpAnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        return 1500L;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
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
        // Targets this object rather than the character, so all characters share one scale, which
        // ObjectAnimator sets through setWhScale.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this,"whScale",1f,1.3f,1.0f,1.2f,1.0f);
        animator.setDuration(1000L);
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",0,255);
        animator3.setDuration(1000L);
        charAnim.addStartAnim(animator);
        charAnim.addStartAnim(animator3);
        charAnim.setStartAnimDuration(1000L);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this,"whScale",1f,1.3f,0);
        animator.setDuration(1000L);
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",255,0);
        animator3.setDuration(1000L);
        charAnim.addEndAnim(animator);
        charAnim.addEndAnim(animator3);
        charAnim.setEndAnimDuration(1000L);
    }
    /**
     * Starts at 0, so until an animator sets it, the canvas scale shrinks the text to nothing.
     */
    private float whScale;

    public float getWhScale() {
        return whScale;
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        // The pivot is the center of the width and height, so growth spreads evenly on all sides.
        // The loop draws the characters itself and does not call the superclass onDraw.
        canvas.scale(whScale,whScale,width/2.0f,height/2.0f);
        for (CharAnim charAnim:charAnimList){
            charAnim.onDraw(canvas,time);
        }
    }

    public void setWhScale(float whScale) {
        this.whScale = whScale;
    }
}
