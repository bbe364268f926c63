package mobi.alriro.ffplayerlib.core;

/** Tells the recorder's listener that the export has begun. */
class RecordStartRunnable implements Runnable {
    final VideoRecorder4 owner;

    RecordStartRunnable(VideoRecorder4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.start();
    }
}
