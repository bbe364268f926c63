package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of a still picture shown as a video part; restored with an image source.
 */
public class ImageVideoPartMemento extends VideoPartMemento {

	private static final long serialVersionUID = 1L;
}
