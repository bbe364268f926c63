package mobi.alriro.ffplayerlib.player;

/** Posted by resume(), which stops the video thread: the animator pauses. */
class StartTask implements Runnable {
    final MultiPartPlayer owner;

    StartTask(MultiPartPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.partAnimator != null) {
            owner.partAnimator.pause();
        }
    }
}
