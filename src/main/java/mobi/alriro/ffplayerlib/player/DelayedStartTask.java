package mobi.alriro.ffplayerlib.player;

/** Posted shortly after the last part has played. */
class DelayedStartTask implements Runnable {
    final MultiPartPlayer.VideoThread owner;

    DelayedStartTask(MultiPartPlayer.VideoThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.player.partAnimator != null) {
            owner.player.partAnimator.stop();
        }
    }
}
