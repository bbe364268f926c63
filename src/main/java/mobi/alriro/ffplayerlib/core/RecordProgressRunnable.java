package mobi.alriro.ffplayerlib.core;

/** Tells the recorder's listener how many of all frames are done, per mille. */
class RecordProgressRunnable implements Runnable {
    final VideoRecorder4 owner;
    final int done;
    final int total;

    RecordProgressRunnable(VideoRecorder4 owner, int done, int total) {
        this.owner = owner;
        this.done = done;
        this.total = total;
    }

    @Override
    public void run() {
        if (total > 0) {
            owner.listener.codingProgress((int) Math.min(1000L, (long) done * 1000 / total));
        }
    }
}
