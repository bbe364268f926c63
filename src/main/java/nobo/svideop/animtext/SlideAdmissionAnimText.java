/*
 * Characters enter one after another: each fades in from alpha 0, grows from offsetSize -size to
 * 0, and drops from 1.5 heights above into place. The exit runs the same three changes in reverse
 * with the same 300 ms stagger per index. iniStartCharAnimState hides characters before they
 * enter, and iniDefaultCharAnimState shows them fully at rest.
 */
package nobo.svideop.animtext;

import android.animation.ObjectAnimator;
import android.util.Log;

public class SlideAdmissionAnimText extends AnimText {
    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(0);
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    public long getSuggestedTime() {
        // This matches getStartAnimDuration, so the suggested time covers only the staggered
        // entry; for example, 5 characters give 1500 ms.
        return 300 * getCharSize();
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    /**
     * Characters enter one after another, each 300 ms after the previous one. For example,
     * index 2 starts at 600 ms and ends at 900 ms, which is the duration recorded below.
     */
    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
        int delay = index*300;
        ObjectAnimator animator = ObjectAnimator.ofInt(charAnim,"alpha",0,255);
        animator.setDuration(300);
        animator.setStartDelay(delay);
        charAnim.addStartAnim(animator);


        animator = ObjectAnimator.ofFloat(charAnim,"offsetSize",-charAnim.getSize(),0);
        animator.setStartDelay(delay);
        animator.setDuration(300);
        charAnim.addStartAnim(animator);



        // The drop starts one and a half heights above the resting line, so with a height of 40 a
        // character moves from -60 to 0.
        float range = height+height/2;
        animator = ObjectAnimator.ofFloat(charAnim,"offsety",-range,0);
        animator.setStartDelay(delay);
        animator.setDuration(300);
        charAnim.addStartAnim(animator);

        delay += 300;
        charAnim.setStartAnimDuration(delay);
    }

    /**
     * This must cover the last character. Four characters give 1200 ms, the end time of the one
     * with index 3.
     */
    @Override
    public long getStartAnimDuration() {
        return 300*getCharSize();
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
        // Logs every character as its exit is built, once per index.
        Log.e("TAG"," charAnim="+charAnim.getaChar()+" index="+index);
        int delay = index*300;
        // The exit uses the same index times 300 stagger as the entry, so characters leave in
        // order from first to last.
        ObjectAnimator animator = ObjectAnimator.ofFloat(charAnim,"offsetSize",0,-charAnim.getSize());
        animator.setDuration(300);
        animator.setStartDelay(delay);
        charAnim.addEndAnim(animator);


        animator = ObjectAnimator.ofInt(charAnim,"alpha",255,0);
        animator.setDuration(300);
        animator.setStartDelay(delay);
        charAnim.addEndAnim(animator);


        float range = height+height/2;
        animator = ObjectAnimator.ofFloat(charAnim,"offsety",0,-range);
        animator.setStartDelay(delay);
        animator.setDuration(300);
        charAnim.addEndAnim(animator);


        delay += 300;
        // As with the entry, the duration ends where this character's exit ends; index 0 gives 300
        // ms.
        charAnim.setEndAnimDuration(delay);
    }
}
