/*
 * Slides a group of video tracks by an eased total distance, moving either their right or their
 * left edges, and reposts itself each frame until duration has elapsed; at the end the part swap
 * cursor is made fully opaque.
 */
package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.track.VideoPartTrack;

class MoveTracksTask implements Runnable {
    final MultipleTracksView view;
    final double duration;
    final long startTime;
    final double distance;
    final List tracks;
    final boolean isRight;
    /**
     * Eased offset already applied; each frame moves the tracks only by the difference, so the
     * steps sum to distance: with distance 100 and eased values 40, 70, 100, the steps are 40, 30,
     * 30.
     */
    double lastValue;

    MoveTracksTask(MultipleTracksView view, double duration, long startTime, double distance, List tracks, boolean isRight) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.distance = distance;
        this.tracks = tracks;
        this.isRight = isRight;
        this.lastValue = 0;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        double dt = Math.min(duration, now - startTime);
        double value = view.easeOut(dt, 0, distance, duration);
        // Stops the chain without moving anything if the view's video tracks have been cleared.
        if (null == view.videoTracks) {
            return;
        }
        for (VideoPartTrack track : (List<VideoPartTrack>) tracks) {
            if (isRight) {
                track.postRightMobile((float) (value - lastValue));
            } else {
                track.postLeftMobile((float) (value - lastValue));
                view.updateTracksVisible(true);
            }
        }
        lastValue = value;
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        } else {
            view.partSwapCursor.setAlpha(255);
        }
    }
}
