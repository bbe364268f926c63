package mobi.alriro.ffplayerlib.core;

/**
 * The encoder could not start or a frame failed: the run is stopped and the listener told, so it
 * can retry.
 */
class RecordRetryRunnable implements Runnable {
    final VideoRecorder4 owner;

    RecordRetryRunnable(VideoRecorder4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.running = false;
        if (owner.listener != null) {
            owner.listener.onError();
        }
    }
}
