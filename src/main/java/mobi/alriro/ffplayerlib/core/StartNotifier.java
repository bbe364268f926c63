package mobi.alriro.ffplayerlib.core;

/** Tells the recorder's listener that the export has begun. */
class StartNotifier implements Runnable {
    final VideoRecorder3 owner;

    StartNotifier(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener.start();
    }
}
