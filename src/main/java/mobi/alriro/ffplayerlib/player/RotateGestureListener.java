package mobi.alriro.ffplayerlib.player;

import gesture.lib.detector.touch.RotateGestureDetector;

/** Two-finger turn on the video: passes the turn in degrees on. */
class RotateGestureListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
    final OESPlayView view;

    RotateGestureListener(OESPlayView view) {
        this.view = view;
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        if (view.touchListener != null) {
            view.touchListener.onRotate(detector.getRotationDegreesDelta());
        }
        return true;
    }
}
