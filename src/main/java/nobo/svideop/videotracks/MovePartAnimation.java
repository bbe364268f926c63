package nobo.svideop.videotracks;

/**
 * Carries the dragged video track right by dx and down by dy, eased, applying per frame only the
 * change since the last one.
 */
class MovePartAnimation implements Runnable {
    final MultipleTracksView view;
    final double duration;
    final long startTime;
    final float dx;
    final float dy;
    double lastX;
    double lastY;

    MovePartAnimation(MultipleTracksView view, double duration, long startTime, float dx, float dy) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        double dt = Math.min(duration, System.currentTimeMillis() - startTime);
        double x = view.easeOut(dt, 0, dx, duration);
        double y = view.easeOut(dt, 0, dy, duration);
        if (view.moveVideoTrackPart != null) {
            view.moveVideoTrackPart.postRightMobile((float) (x - lastX));
            view.moveVideoTrackPart.postBottomMobile((float) (y - lastY));
        }
        lastX = x;
        lastY = y;
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        }
    }
}
