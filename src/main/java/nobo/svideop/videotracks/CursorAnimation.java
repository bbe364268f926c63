package nobo.svideop.videotracks;

import android.animation.ValueAnimator;

/**
 * Slides the swap cursor along the animator's values. The animator is not started; each frame
 * sets its play time.
 */
class CursorAnimation implements Runnable {
    final MultipleTracksView view;
    final long duration;
    final long startTime;
    final ValueAnimator animator;

    CursorAnimation(MultipleTracksView view, long duration, long startTime, ValueAnimator animator) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.animator = animator;
    }

    @Override
    public void run() {
        long dt = Math.min(duration, System.currentTimeMillis() - startTime);
        animator.setCurrentPlayTime(dt);
        view.partSwapCursor.setCenterX((float) animator.getAnimatedValue());
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        }
    }
}
