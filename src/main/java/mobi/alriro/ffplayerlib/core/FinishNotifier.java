package mobi.alriro.ffplayerlib.core;

/** Tells the recorder's listener that the output file is complete. */
class FinishNotifier implements Runnable {
    final VideoRecorder3 owner;

    FinishNotifier(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.codingProgress(1000);
        owner.listener.stop();
    }
}
