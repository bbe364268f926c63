package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * Saved state of an animated WebP sticker that follows a finger path, with the WebP's path.
 */
public class TouchWebpVideoStickerMemento extends TouchVideoStickerMemento {

	private static final long serialVersionUID = 1L;
	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public VideoSticker createVideoSticker() {
		return path == null ? null : new TouchWebpVideoSticker(AppContextHolder.context, path);
	}
}
