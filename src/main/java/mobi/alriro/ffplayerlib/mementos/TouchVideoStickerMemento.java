package mobi.alriro.ffplayerlib.mementos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.lib.resource.WBRes;

/**
 * Saved state of a sticker that follows a finger path: the sticker state plus the path points
 * in the order they were recorded.
 */
public class TouchVideoStickerMemento extends VideoStickerMemento {

	private static final long serialVersionUID = 1L;
	private List<StickerPoint> stickerPoints = new ArrayList<StickerPoint>();

	public void addTouchPath(long time, float x, float y) {
		StickerPoint point = new StickerPoint();
		point.time = time;
		point.x = x;
		point.y = y;
		stickerPoints.add(point);
	}

	public List<StickerPoint> getStickerPoints() {
		return stickerPoints;
	}

	/**
	 * A sticker showing the saved image; null when the image can't be read.
	 */
	@Override
	public VideoSticker createVideoSticker() {
		Bitmap bitmap = loadImage(AppContextHolder.context);
		if (bitmap == null) {
			return null;
		}
		TouchVideoSticker sticker = new TouchVideoSticker(AppContextHolder.context);
		sticker.setStickerBmp(bitmap);
		return sticker;
	}

	/**
	 * Reads srcFilePath from the assets (ASSERT) or from a file (CACHE).
	 */
	private Bitmap loadImage(Context context) {
		if (srcFilePath == null || (imageType != WBRes.LocationType.ASSERT && imageType != WBRes.LocationType.CACHE)) {
			return null;
		}
		try (InputStream in = imageType == WBRes.LocationType.ASSERT
				? context.getAssets().open(srcFilePath) : new FileInputStream(srcFilePath)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Where the sticker was at a time of the recorded path.
	 */
	public static class StickerPoint implements Serializable {

		private static final long serialVersionUID = 1L;
		public long time;
		public float x, y;
	}
}
