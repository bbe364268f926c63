/*
 * Scrolls the view by an eased total of targetX and targetY, calling panBy with only the change
 * since the previous frame so the pans add up to the target. It reposts itself until duration has
 * passed and then clears the view's xScrolling flag.
 */
package nobo.svideop.videotracks;

class PanAnimationTask implements Runnable {
    final MultipleTracksView view;
    final double duration;
    final long startTime;
    final double targetX;
    final double targetY;
    double lastX;
    double lastY;

    PanAnimationTask(MultipleTracksView view, double duration, long startTime, double targetX, double targetY) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.targetX = targetX;
        this.targetY = targetY;
        this.lastX = 0;
        this.lastY = 0;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Clamping dt keeps the last frame from moving past the target.
        double dt = Math.min(duration, now - startTime);
        double x = view.easeOut(dt, 0, targetX, duration);
        double y = view.easeOut(dt, 0, targetY, duration);
        double px = x - lastX;
        double py = y - lastY;
        view.panBy(px, py);
        lastX = x;
        lastY = y;
        if (dt < duration) {
            view.runInMainAndRepaint(this);
        } else {
            view.xScrolling = false;
        }
    }
}
