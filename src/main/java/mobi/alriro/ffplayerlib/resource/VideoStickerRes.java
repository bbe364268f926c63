package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.resource.WBImageRes;

/**
 * A sticker of the sticker catalogue: its group and the width it is shown at.
 */
public class VideoStickerRes extends WBImageRes {

    private static final long serialVersionUID = 1L;
    private String groupName;
    private int showWidth;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setShowWidth(int showWidth) {
        this.showWidth = showWidth;
    }
}
