package mobi.alriro.ffplayerlib.core;

/** Tells the recorder's listener that the output file is complete. */
class RecordFinishRunnable implements Runnable {
    final VideoRecorder4 owner;

    RecordFinishRunnable(VideoRecorder4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.codingProgress(1000);
        owner.listener.stop();
    }
}
