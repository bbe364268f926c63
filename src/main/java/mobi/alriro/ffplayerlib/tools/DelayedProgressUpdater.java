package mobi.alriro.ffplayerlib.tools;

/** Posted once the output is written: the progress ends and the listener is told the job is done. */
class DelayedProgressUpdater implements Runnable {
    final VideoReverse owner;

    DelayedProgressUpdater(VideoReverse owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.codingProgress(1000);
        owner.callback.stop();
    }
}
