/*
 * Tracks one drag: up or cancel ends it, calling onMoveEnd only if one was running; a down, or any
 * event while idle, stores the pointer mean and asks onMoveBegin; each later move measures from
 * that stored focus, which advances only when onMove returns true.
 */
package gesture.lib.detector.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Stand-in for the gesture library's drag detector. From a down event on, it reports on each move
 * how far the focus (the mean of the pointers) went since the last consumed move.
 */
public class MoveGestureDetector {
    private final OnMoveGestureListener listener;
    private boolean inProgress;
    private final PointF previousFocus = new PointF();
    private final PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (inProgress) {
                inProgress = false;
                listener.onMoveEnd(this);
            }
            return true;
        }
        PointF focus = focus(event);
        if (action == MotionEvent.ACTION_DOWN || !inProgress) {
            previousFocus.set(focus);
            focusDelta.set(0, 0);
            inProgress = listener.onMoveBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE) {
            focusDelta.set(focus.x - previousFocus.x, focus.y - previousFocus.y);
            if (listener.onMove(this)) {
                previousFocus.set(focus);
            }
        }
        return true;
    }

    /** How far the focus moved, in pixels, since the last consumed move. */
    public PointF getFocusDelta() {
        return focusDelta;
    }

    private static PointF focus(MotionEvent event) {
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        return new PointF(x / count, y / count);
    }

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }
}
