/*
 * A sticker resource that adds the path of its WebP file, null until setWebpPath is called.
 */
package mobi.alriro.ffplayerlib.resource;

/**
 * An animated WebP sticker.
 */
public class WebpStickerRes extends VideoStickerRes {

    private static final long serialVersionUID = 1L;
    private String webpPath;

    public String getWebpPath() {
        return webpPath;
    }

    public void setWebpPath(String webpPath) {
        this.webpPath = webpPath;
    }
}
