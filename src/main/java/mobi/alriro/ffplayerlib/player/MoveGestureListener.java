package mobi.alriro.ffplayerlib.player;

import android.graphics.PointF;

import gesture.lib.detector.touch.MoveGestureDetector;

/** One-finger drag on the video: passes the step on as a fraction of the view's size. */
class MoveGestureListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
    final OESPlayView view;

    MoveGestureListener(OESPlayView view) {
        this.view = view;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector) {
        PointF delta = detector.getFocusDelta();
        if (view.touchListener != null && view.getWidth() > 0 && view.getHeight() > 0) {
            view.touchListener.onMove(delta.x / view.getWidth(), delta.y / view.getHeight());
        }
        return true;
    }
}
