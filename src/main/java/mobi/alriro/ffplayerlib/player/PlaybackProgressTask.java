/*
 * A Runnable that reports one part's playback position to the player's part animator. It reports
 * the time within the part, the overall progress and a formatted clock. Nothing is reported while
 * a seek is pending or when no animator is set.
 */
package mobi.alriro.ffplayerlib.player;

class PlaybackProgressTask implements Runnable {
	final int partIndex;
	final double playTime;
	final MultiPartPlayer.VideoThread owner;

	PlaybackProgressTask(MultiPartPlayer.VideoThread owner,int partIndex, double time) {
		this.owner = owner; this.partIndex = partIndex; this.playTime = time;
	}
	
	@Override
    public void run() {
		if(!owner.player.seekPending && owner.player.partAnimator!=null) {
			// The overall time is read from the player when the task runs, while playTime was
			// captured when the task was created.
			double playbackTime = owner.player.playbackTime;
			owner.player.partAnimator.playTimeInPart(partIndex, playTime);
			// Progress is per mille of the timeline duration, so 30 played out of 120 gives 250.
			owner.player.partAnimator.playProgress((int)(playbackTime/owner.player.timeline.getDuration()*1000.0));
			String timeStr = owner.player.timeline.formatTime(playbackTime);
			owner.player.partAnimator.playTime(Math.round(playbackTime), timeStr);
		}
    }
}
