package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.track.TrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;

/**
 * Fades the other tracks, time labels, ruler and add button out from 255 to 0 while a video track
 * is lifted for dragging. AlphaFadeTask fades them back in when it is dropped.
 */
class StartMoveAnimation implements Runnable {
    final MultipleTracksView view;
    final double duration;
    final long startTime;
    final List<TrackPart> tracks;
    final VideoPartTrack videoTrack;

    StartMoveAnimation(MultipleTracksView view, double duration, long startTime, List<TrackPart> tracks, VideoPartTrack videoTrack) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.tracks = tracks;
        this.videoTrack = videoTrack;
    }

    @Override
    public void run() {
        double dt = Math.min(duration, System.currentTimeMillis() - startTime);
        int alpha = (int) (255 - view.easeOut(dt, 0, 255, duration));
        if (null == view.videoTracks) {
            return;
        }
        for (TrackPart track : tracks) {
            track.setAlpha(alpha);
        }
        for (VideoPartTrack track : view.videoTracks) {
            track.setTimeAlpha(alpha);
        }
        view.trackTimeMeasure.setAlpha(alpha);
        view.addPartButton.setAlpha(alpha);
        videoTrack.setTimeAlpha(alpha);
        view.onAlphaWidgets(alpha);
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        }
    }
}
