package mobi.alriro.ffplayerlib.core;

/** The recorder's feeding thread: starts the encoding thread, then renders every frame. */
class ListenerThreadTask implements Runnable {
    final VideoRecorder3 owner;
    final CodingListener listener;

    ListenerThreadTask(VideoRecorder3 owner, CodingListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        owner.startEncoding();
        owner.recordFrames();
    }
}
