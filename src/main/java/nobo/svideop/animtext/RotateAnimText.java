/*
 * Spins the text in while shrinking it from six times its size to normal and raising alpha from 30
 * to 255, all over 1000 ms. At the end it spins again while shrinking to zero and fading out. The
 * animators run on each character, but onDraw applies only the stored character's scale and
 * rotation to the whole canvas, around the text center.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;

/**
 * 旋转放大 字幕效果
 */
public class RotateAnimText extends AnimText{
    /**
     * 动画的总时间
     *
     * @return
     */
    @Override
    public long getStartAnimDuration() {
        return 1000;
    }

    @Override
    public long getSuggestedTime() {
        return 1000;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
        // Resets scaleSize as well as alpha, so the resting state draws at normal size.
        charAnim.setScaleSize(1);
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
     * Overwritten on each build call, so it ends up holding the last character passed in; it is
     * null until the first call.
     */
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
                "alpha",30,255);
        animator3.setDuration(1000L);
        charAnim.addStartAnim(animator3);

        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,
                "scaleSize",6f,1f);
        animator.setDuration(1000L);
        charAnim.addStartAnim(animator);
        // Going from -360 to 0 is one full turn that ends upright.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(charAnim,
                "rotate",-360f,0);
        animator2.setDuration(1000L);
        charAnim.addStartAnim(animator2);
        charAnim.setStartAnimDuration(1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int i) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,
                "scaleSize",1f,0f);
        animator.setDuration(1000L);
        charAnim.addEndAnim(animator);
        // Uses the same -360 to 0 range as the entry, so the exit also turns a full circle while
        // the scale drops to zero.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(charAnim,
                "rotate",-360f,0f);
        animator2.setDuration(1000L);
        charAnim.addEndAnim(animator2);
        ObjectAnimator animator3 = ObjectAnimator.ofInt(charAnim,
                "alpha",255,0);
        animator3.setDuration(1000L);
        charAnim.addEndAnim(animator3);
        charAnim.setEndAnimDuration(1000);
    }

    @Override
    public void onDraw(Canvas canvas, long time) {
        // Before any character is built, this is skipped and only the base drawing runs.
        if (charAnim != null) {
            // Scale and then rotation about the same center; both stay applied while super.onDraw
            // draws the characters.
            canvas.scale(charAnim.getScaleSize(),charAnim.getScaleSize(),width/2.0f,height/2.0f);
            canvas.rotate(charAnim.getRotate(),width/2.0f,height/2.0f);
        }
        super.onDraw(canvas, time);
    }
}
