/*
 * Fades track parts and timeline widgets in from alpha 0 to 255, one frame per run. Each run turns
 * elapsed wall-clock time into an eased alpha through view.easeOut. It applies that alpha to the
 * given parts, every video track's time label, the time measure, the add button, the supplied
 * track and the view's other widgets. It then reposts itself through runInMainAndRepaint until
 * duration has passed.
 */
package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.track.TrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;

class AlphaFadeTask implements Runnable {
    final MultipleTracksView view;
    final double duration;
    final long startTime;
    final List tracks;
    final VideoPartTrack videoTrack;

    AlphaFadeTask(MultipleTracksView view, double duration, long startTime, List tracks, VideoPartTrack videoTrack) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.tracks = tracks;
        this.videoTrack = videoTrack;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Clamping to duration makes the last frame evaluate the ease at its end point and ends
        // the repost chain.
        double dt = Math.min(duration, now - startTime);
        double alpha = view.easeOut(dt, 0, 255, duration);
        // If either track list has been cleared, the chain stops without touching any widget or
        // posting the final time.
        if (null == view.videoTracks
                || null == view.transTracks) {
            return;
        }
        for (TrackPart track : (List<TrackPart>) tracks) {
            track.setAlpha((int) alpha);
        }
        for (TrackPart videoTrack : view.videoTracks) {
            if (videoTrack instanceof VideoPartTrack) {
                ((VideoPartTrack) videoTrack).setTimeAlpha((int) alpha);
            }
        }
        view.trackTimeMeasure.setAlpha((int) alpha);
        view.addPartButton.setAlpha((int) alpha);
        videoTrack.setTimeAlpha((int) alpha);
        view.onAlphaWidgets((int) alpha);
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        } else {
            // After the last frame, the listener is told the time that matches the current scroll
            // position.
            view.handler.post(() -> {
                if (view.tracksListener != null) {
                    view.tracksListener.moveToTime(view.pix2time(view.xScroll));
                }
            });
        }
    }
}
