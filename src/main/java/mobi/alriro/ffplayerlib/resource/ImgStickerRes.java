package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

/**
 * A still sticker; the ones the user cut out carry the time they were added.
 */
public class ImgStickerRes extends VideoStickerRes {

    private static final long serialVersionUID = 1L;
    private long addTime;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /** The icon of a sticker the user cut out, read from its file. */
    public Bitmap getDiyIconBitmap() {
        return getIconBitmap();
    }
}
