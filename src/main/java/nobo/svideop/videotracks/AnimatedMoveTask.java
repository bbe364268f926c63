/*
 * Moves one video track to positions given by two ValueAnimators, driving them by hand: each run
 * sets their play time from elapsed wall-clock time instead of starting them. The track is shifted
 * by the negated difference between each animated value and its current left and top. The task
 * reposts itself until duration has passed, then all track coordinates and visibility are
 * recomputed.
 */
package nobo.svideop.videotracks;

import android.animation.ValueAnimator;

import nobo.svideop.videotracks.track.VideoPartTrack;

class AnimatedMoveTask implements Runnable {
    final MultipleTracksView view;
    final long duration;
    final long startTime;
    final ValueAnimator animatorX;
    final ValueAnimator animatorY;
    final VideoPartTrack videoTrack;

    AnimatedMoveTask(MultipleTracksView view, long duration, long startTime, ValueAnimator animatorX, ValueAnimator animatorY, VideoPartTrack videoTrack) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.animatorX = animatorX;
        this.animatorY = animatorY;
        this.videoTrack = videoTrack;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Clamped so the final frame samples both animators at exactly duration.
        long dt = Math.min(duration, now - startTime);
        animatorX.setCurrentPlayTime(dt);
        animatorY.setCurrentPlayTime(dt);
        float x = (Float) animatorX.getAnimatedValue();
        float y = (Float) animatorY.getAnimatedValue();
        float lx = videoTrack.getLeftValue();
        float ly = videoTrack.getTopValue();
        videoTrack.postLeftMobile(-(x - lx));
        videoTrack.postTopMobile(-(y - ly));
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        } else {
            view.updateAllTrackCoords();
            view.updateTracksVisible(true);
        }
    }
}
