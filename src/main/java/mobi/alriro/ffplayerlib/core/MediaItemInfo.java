package mobi.alriro.ffplayerlib.core;

/**
 * One picked gallery item: a picture (type 1) or, in the VideoItemInfo subclass, a video (type 2).
 * Saved as JSON by Gson, so the subclass declares none of these fields again.
 */
public class MediaItemInfo {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    protected int id;
    protected String path;

    public MediaItemInfo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return TYPE_IMAGE;
    }
}
