/*
 * Holds the media-store facts about one video: the constructor takes the store's columns, while
 * the name, added time, video flag, thumbnail flag and cut range are set afterwards through
 * setters. Overriding getType with TYPE_VIDEO is what lets code that only holds a MediaItemInfo
 * tell this item from a picture.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * A video row of the media store (or of the studio folder). Cut range in frames: -1 is no cut.
 */
public class VideoItemInfo extends MediaItemInfo {

    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private long size;
    /** Length in ms. */
    private long duration;
    private String name;
    private String addedTime;
    private boolean video;
    /** A thumbnail could be decoded, so the platform decoder can play it. */
    private boolean readIcon;
    private int startFrameIndex = -1;
    private int endFrameIndex = -1;

    /**
     * The id and path go to MediaItemInfo. Name and addedTime stay null, video and readIcon stay
     * false, and both frame indexes stay -1 until their setters are called.
     */
    public VideoItemInfo(int id, String title, String album, String artist, String displayName,
                         String mimeType, String path, long size, long duration) {
        super(id, path);
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    /**
     * Callers that branch on the type, rather than on instanceof, rely on this override to see a
     * video.
     */
    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isReadIcon() {
        return readIcon;
    }

    public void setReadIcon(boolean readIcon) {
        this.readIcon = readIcon;
    }

    public int getStartFrameIndex() {
        return startFrameIndex;
    }

    public int getEndFrameIndex() {
        return endFrameIndex;
    }

    /**
     * The start and end indexes are set separately and nothing here checks that start is at most
     * end, so each caller must keep the pair consistent.
     */
    public void setStartFrameIndex(int startFrameIndex) {
        this.startFrameIndex = startFrameIndex;
    }

    public void setEndFrameIndex(int endFrameIndex) {
        this.endFrameIndex = endFrameIndex;
    }
}
