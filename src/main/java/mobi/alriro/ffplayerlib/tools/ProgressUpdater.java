package mobi.alriro.ffplayerlib.tools;

/** Reports the units of work done (frameCount) out of all the job's units (currentTime), per mille. */
class ProgressUpdater implements Runnable {
    final VideoReverse owner;

    ProgressUpdater(VideoReverse owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.currentTime > 0) {
            owner.callback.codingProgress((int) Math.min(1000, owner.frameCount * 1000 / owner.currentTime));
        }
    }
}
