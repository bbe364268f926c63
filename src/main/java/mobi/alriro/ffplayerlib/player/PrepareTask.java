package mobi.alriro.ffplayerlib.player;

/** Posted when the video thread starts playing from the beginning. */
class PrepareTask implements Runnable {
    final MultiPartPlayer.VideoThread owner;

    PrepareTask(MultiPartPlayer.VideoThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.player.partAnimator != null) {
            owner.player.partAnimator.start();
        }
    }
}
