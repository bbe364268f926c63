package mobi.alriro.ffplayerlib.mementos;

import java.io.IOException;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Saved state of an animated GIF sticker that follows a finger path; the GIF is the source file.
 */
public class TouchGifVideoStickerMemento extends TouchVideoStickerMemento {

	private static final long serialVersionUID = 1L;

	/**
	 * A sticker playing the saved GIF file; null when the file can't be read.
	 */
	@Override
	public VideoSticker createVideoSticker() {
		if (srcFilePath == null) {
			return null;
		}
		try {
			return new TouchGifVideoSticker(AppContextHolder.context, new GifDrawable(srcFilePath));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
