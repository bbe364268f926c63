/*
 * Runs one frame of a removal animation per call and reposts itself through runInMainAndRepaint
 * until duration has elapsed. Alpha and both shifts come from view.easeOut on the same clamped
 * elapsed time, so the fade and the slides finish together. The final frame edits the view's
 * shared videoTracks and transTracks lists, rebuilds the layout, restores the add button and
 * refreshes the cut state, with the scroll-time callback posted through the view's handler.
 */
package nobo.svideop.videotracks;

import java.util.List;

import nobo.svideop.videotracks.track.TrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;

/**
 * Fades videoTrack out while the left tracks shift by leftDeltaX and the right tracks by rightDeltaX. At
 * the end it removes the track and its transition and corrects xScroll.
 */
class RemoveTrackTask implements Runnable {
    final MultipleTracksView view;
    final long duration;
    final long startTime;
    final double leftDeltaX;
    final double rightDeltaX;
    final VideoPartTrack videoTrack;
    final List leftTracks;
    final List rightTracks;
    final int position;
    final boolean showAddButton;
    double lastLeftX;
    double lastRightX;

    RemoveTrackTask(MultipleTracksView view, long duration, long startTime, double leftDeltaX, double rightDeltaX, VideoPartTrack videoTrack, List leftTracks, List rightTracks, int position, boolean showAddButton) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.leftDeltaX = leftDeltaX;
        this.rightDeltaX = rightDeltaX;
        this.videoTrack = videoTrack;
        this.leftTracks = leftTracks;
        this.rightTracks = rightTracks;
        this.position = position;
        this.showAddButton = showAddButton;
        lastLeftX = 0;
        lastRightX = 0;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        double dt = Math.min(duration, now - startTime);
        double alphaValue = view.easeOut(dt, 0, 255, duration);
        double leftX = view.easeOut(dt, 0, leftDeltaX, duration);
        double rightX = view.easeOut(dt, 0, rightDeltaX, duration);
        // Alpha falls from 255 to 0 as the eased value rises: at an eased 127.6 the track gets
        // round(127.4), which is 127.
        videoTrack.setAlpha((int) Math.round((255 - alphaValue)));
        // Per-frame increments, so the total shift equals leftDeltaX and rightDeltaX.
        double leftStep = leftX - lastLeftX;
        double rightStep = rightX - lastRightX;
        for (TrackPart track : (List<TrackPart>) leftTracks) {
            track.postLeftMobile((float) leftStep);
        }
        for (TrackPart track : (List<TrackPart>) rightTracks) {
            track.postRightMobile((float) rightStep);
        }
        // Visibility is recomputed every frame, since track positions change on every frame.
        view.updateTracksVisible(true);
        lastLeftX = leftX;
        lastRightX = rightX;
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        } else {
            // If the view has dropped its lists, removal, scroll correction and callbacks are all
            // skipped.
            if (null == view.videoTracks
                    || null == view.transTracks) {
                return;
            }
            if (view.videoTracks.size() > 0) {
                // A failure while removing is only logged; the layout update and callbacks still
                // run.
                try {
                    view.videoTracks.remove(videoTrack);
                    if (videoTrack.getTransTrack() != null) {
                        view.transTracks.remove(videoTrack.getTransTrack());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the first track was removed, the new first track is told to hide its
                // transition.
                if (position == 0 && view.videoTracks.size() > 0) {
                    view.videoTracks.get(0).setHideTrans(true);
                }
                // With tracks on the right, scroll pulls back by rightDeltaX - 2. Otherwise it pulls
                // back by track width minus leftDeltaX: width 300 and leftDeltaX 120 reduce xScroll by
                // 180.
                if (rightTracks.size() > 0) {
                    view.xScroll -= rightDeltaX - 2;
                } else {
                    view.xScroll -= videoTrack.getTrackWidth() - leftDeltaX;
                }
            }
            view.updateMultipleTracks();
            // The listener gets this captured scroll value, taken before alignmentXScroll runs on
            // the handler.
            final double xScroll = view.xScroll;
            view.handler.post(() -> {
                view.alignmentXScroll();
                if (view.tracksListener != null) {
                    view.tracksListener.moveToTime(view.pix2time(xScroll));
                }
            });
            if (showAddButton) {
                view.addPartButton.setAlpha(255);
            }
            view.testCutEnable();
        }
    }
}
