/*
 * Sets owner.running before calling owner.record, so the flag is already true while record runs.
 */
package mobi.alriro.ffplayerlib.core;

/** The recorder's video thread. */
class VideoRecordRunnable implements Runnable {
    final VideoRecorder4 owner;

    VideoRecordRunnable(VideoRecorder4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.running = true;
        owner.record();
    }
}
