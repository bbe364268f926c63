package mobi.alriro.ffplayerlib.player;

/** Posted by pause(), which lets a running video thread play again. */
class ResumeTask implements Runnable {
    final MultiPartPlayer owner;

    ResumeTask(MultiPartPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.partAnimator != null) {
            owner.partAnimator.resumePlay();
        }
    }
}
