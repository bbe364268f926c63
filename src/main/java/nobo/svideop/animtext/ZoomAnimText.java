/*
 * Zooms the whole text in from six times its size while its alpha rises from 30 to 255 over 1000
 * ms, and on exit shrinks it to nothing while it fades out. onDraw scales the canvas about its
 * centre by the scaleSize of the last character given to onBuilderStartAnimation. Each character
 * gets the same animators with no delay, so that one value serves for the whole text.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;

public class ZoomAnimText extends AnimText {

    /**
     * Set by onBuilderStartAnimation and read by onDraw; it is null until the first start
     * animation is built.
     */
    private CharAnim charAnim;

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        // Resets scale to 1 along with full alpha so that text at rest is drawn at its normal
        // size.
        charAnim.setAlpha(255);
        charAnim.setScaleSize(1);
    }

    @Override
    public long getSuggestedTime() {
        // For 4 characters this gives 1200 + 300 + 1000 = 2500 ms.
        return 300 * getCharSize()+300+1000;
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        long duration = 1000;

        this.charAnim = charAnim;
        ObjectAnimator animator = ObjectAnimator.ofInt(charAnim,"alpha",30,255);
        animator.setDuration(duration);
        charAnim.addStartAnim(animator);

        animator = ObjectAnimator.ofFloat(charAnim,"scaleSize",6,1);
        animator.setDuration(duration);
        charAnim.addStartAnim(animator);

        charAnim.setStartAnimDuration(duration);
    }

    @Override
    public void onDraw(Canvas canvas, long curTime) {
        // Before any start animation is built the field is null and the text is drawn unscaled.
        if(this.charAnim!=null){
            // The canvas is scaled before super.onDraw draws the text, with the pivot at the view
            // centre, so the text grows and shrinks in place.
            canvas.scale(charAnim.getScaleSize(),charAnim.getScaleSize(),width/2,height/2);
        }
        super.onDraw(canvas, curTime);
    }

    @Override
    public long getStartAnimDuration() {
        // Each character's entry takes 1000 ms, so this is 1000 for up to 3 characters and longer
        // beyond that; for example, 5 characters give 1500.
        return Math.max(getCharSize() * 300, 1000);
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        long duration = 1000;

        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"scaleSize",1,0);
        animator.setDuration(duration);
        charAnim.addEndAnim(animator);

        animator = ObjectAnimator.ofInt(charAnim,"alpha",255,0);
        animator.setDuration(duration);
        charAnim.addEndAnim(animator);

        charAnim.setEndAnimDuration(duration);
    }
}
