package mobi.alriro.ffplayerlib.mementos;

/**
 * The motion preset of a video part, as saved.
 */
public enum VideoAnimBuilderType {
	NONE, LEFT, RIGHT, LEFT_TOP, RIGHT_BOTTOM, ZOOM_BIG, ZOOM_MIN
}
