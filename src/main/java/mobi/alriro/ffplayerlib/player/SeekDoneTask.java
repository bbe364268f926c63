package mobi.alriro.ffplayerlib.player;

/** Posted when a seek has shown its frame: the animator catches up with the part and the time. */
class SeekDoneTask implements Runnable {
    final MultiPartPlayer.VideoThread owner;

    SeekDoneTask(MultiPartPlayer.VideoThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MultiPartPlayer player = owner.player;
        if (player.partAnimator != null && player.getCurrentPart() != null) {
            player.partAnimator.updatePartAnims(player.getCurrentPart());
            player.partAnimator.playTime(Math.round(player.playbackTime), player.timeline.formatTime(player.playbackTime));
        }
    }
}
