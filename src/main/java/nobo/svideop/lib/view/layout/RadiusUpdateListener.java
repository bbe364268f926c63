/*
 * Copies each animated Integer value into the given TouchLayout's radius field and redraws it; an
 * animator value that is not an Integer makes the cast throw.
 */
package nobo.svideop.lib.view.layout;

import android.animation.ValueAnimator;

class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final TouchLayout layout;

    RadiusUpdateListener(TouchLayout layout) {
        this.layout = layout;
    }

    /** The circle grows with the animated radius. */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layout.radius = (Integer) animation.getAnimatedValue();
        layout.invalidate();
    }
}
