package mobi.alriro.ffplayerlib.core;

/** Common base of the video and audio sources; each subclass keeps its own state. */
public abstract class MediaSourceBase {
}
