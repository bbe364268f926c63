/*
 * Copies each animated Integer value into the paint alpha of the given TouchLayout and redraws it;
 * an animator value that is not an Integer makes the cast throw.
 */
package nobo.svideop.lib.view.layout;

import android.animation.ValueAnimator;

class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final TouchLayout layout;

    AlphaUpdateListener(TouchLayout layout) {
        this.layout = layout;
    }

    /** The circle fades with the animated alpha. */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layout.paint.setAlpha((Integer) animation.getAnimatedValue());
        layout.invalidate();
    }
}
