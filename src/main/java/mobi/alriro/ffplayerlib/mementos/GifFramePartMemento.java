package mobi.alriro.ffplayerlib.mementos;

/**
 * Saved state of an animated frame effect: a frame part plus its animation file.
 */
public class GifFramePartMemento extends FramePartMemento {

	private static final long serialVersionUID = 1L;
	private String gifPath;

	public String getGifPath() {
		return gifPath;
	}
	public void setGifPath(String gifPath) {
		this.gifPath = gifPath;
	}
}
