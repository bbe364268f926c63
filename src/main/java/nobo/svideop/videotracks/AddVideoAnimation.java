package nobo.svideop.videotracks;

import nobo.svideop.videotracks.track.VideoPartTrack;

/**
 * Fades a newly inserted video track in while the tracks after it slide right by its width. Each
 * frame moves them by the change of the eased value, so the moves add up to the width.
 */
class AddVideoAnimation implements Runnable {
    final MultipleTracksView view;
    final double duration;
    final long startTime;
    final float width;
    final VideoPartTrack videoTrack;
    final int index;
    double lastValue;

    AddVideoAnimation(MultipleTracksView view, double duration, long startTime, float width, VideoPartTrack videoTrack, int index) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.width = width;
        this.videoTrack = videoTrack;
        this.index = index;
    }

    @Override
    public void run() {
        double dt = Math.min(duration, System.currentTimeMillis() - startTime);
        double value = view.easeOut(dt, 0, width, duration);
        videoTrack.setAlpha((int) Math.round(view.easeOut(dt, 0, 255, duration)));
        for (int i = index + 1; i < view.videoTracks.size(); i++) {
            view.videoTracks.get(i).postRightMobile((float) (value - lastValue));
        }
        view.updateTracksVisible(true);
        lastValue = value;
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        } else {
            videoTrack.setAlpha(255);
        }
    }
}
