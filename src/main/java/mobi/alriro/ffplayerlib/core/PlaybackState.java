/*
 * Holds the playback fields that subclasses share: index, baseTime, and the paused and enabled
 * flags. resume and unpause both clear paused.
 */
package mobi.alriro.ffplayerlib.core;

public abstract class PlaybackState {

	protected int index = 0;
	protected long baseTime = 0;
	protected boolean paused = false;
	protected boolean enabled = true;

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isPaused() {
		return paused;
	}

	public void resume() {
		this.paused = false;
	}

	public void pause() {
		this.paused = true;
	}

	public void unpause() {
		this.paused = false;
	}

}
