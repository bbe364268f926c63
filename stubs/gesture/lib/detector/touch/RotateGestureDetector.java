package gesture.lib.detector.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the gesture library's two-finger rotation detector. While two fingers are down it
 * reports, on each move, how far the line between them turned since the last consumed move.
 */
public class RotateGestureDetector {
    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private float previousAngle;
    private float currentAngle;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                inProgress = false;
                listener.onRotateEnd(this);
            }
        } else if (event.getPointerCount() >= 2) {
            currentAngle = angle(event);
            if (!inProgress) {
                previousAngle = currentAngle;
                inProgress = listener.onRotateBegin(this);
            } else if (action == MotionEvent.ACTION_MOVE && listener.onRotate(this)) {
                previousAngle = currentAngle;
            }
        }
        return true;
    }

    /**
     * Degrees the fingers turned since the last consumed move, positive for anticlockwise on
     * screen (y grows downwards), within -180..180.
     */
    public float getRotationDegreesDelta() {
        float delta = previousAngle - currentAngle;
        while (delta > 180) {
            delta -= 360;
        }
        while (delta <= -180) {
            delta += 360;
        }
        return delta;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }
}
