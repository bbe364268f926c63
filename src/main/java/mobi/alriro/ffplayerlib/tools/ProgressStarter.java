package mobi.alriro.ffplayerlib.tools;

/** Tells the listener, on the reverse's handler, that the job has begun. */
class ProgressStarter implements Runnable {
    final ReverseRunnable owner;

    ProgressStarter(ReverseRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.reverse.callback.start();
    }
}
