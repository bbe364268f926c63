package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.core.VideoTransition;

import nobo.svideop.lib.resource.WBRes;

/**
 * A transition of the catalogue, with the icon shown while it is selected. Two transition
 * resources are equal when they make the same transition.
 */
public class TransRes extends WBRes {

    private static final long serialVersionUID = 1L;
    private String selectedIconPath;
    private VideoTransition.TransitionType videoTransType;

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    /** The selected icon, read from the same place as the icon. */
    public Bitmap getSelectedIcon() {
        return loadBitmap(iconType, selectedIconPath);
    }

    public VideoTransition.TransitionType getVideoTransType() {
        return videoTransType;
    }

    public void setVideoTransType(VideoTransition.TransitionType videoTransType) {
        this.videoTransType = videoTransType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TransRes && ((TransRes) o).getVideoTransType() == getVideoTransType();
    }

    @Override
    public int hashCode() {
        return videoTransType == null ? 0 : videoTransType.hashCode();
    }
}
