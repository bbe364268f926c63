package mobi.alriro.ffplayerlib.core;

/** Tells the recorder's listener how many of all frames are done, per mille. */
class ProgressPoster implements Runnable {
    final VideoRecorder3 owner;
    final int total;
    final int done;

    ProgressPoster(VideoRecorder3 owner, int total, int done) {
        this.owner = owner;
        this.total = total;
        this.done = done;
    }

    @Override
    public void run() {
        if (total > 0) {
            owner.listener.codingProgress((int) Math.min(1000L, (long) done * 1000 / total));
        }
    }
}
