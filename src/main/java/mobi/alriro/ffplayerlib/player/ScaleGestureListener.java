/*
 * Forwards each pinch step's scale factor unchanged to the view's touch listener when one is set.
 */
package mobi.alriro.ffplayerlib.player;

import android.view.ScaleGestureDetector;

/** Two-finger pinch on the video: passes the scale step on. */
class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final OESPlayView view;

    ScaleGestureListener(OESPlayView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (view.touchListener != null) {
            view.touchListener.onScale(detector.getScaleFactor());
        }
        // True marks each step as handled, so the detector measures the next factor from this step
        // instead of accumulating.
        return true;
    }
}
