/*
 * Plain holder of one media-store entry. In the picker, the path, the type and the selected flag
 * are what is read and written, and the flag is recomputed from the picks by path on every
 * refresh.
 */
package com.pribelio.glitch.start.creator.modelss;

import java.util.Date;

/**
 * One picture or video of the media store, as the all-files grid shows it. The type is "Photo" or
 * "Video"; the size is display text.
 */
public class PictureFacer {
    private String picturePath;
    private String picturName;
    private Date dateTime;
    private String pictureSize;
    /**
     * VideoManageActivity tests it with contains("Video") in two places and with equals("Photo")
     * in showFolders.
     */
    private String type;
    private long duration;
    /**
     * Set by VideoManageActivity.refreshPages to true exactly when a pick has this path.
     */
    private boolean selected;

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setPicturName(String picturName) {
        this.picturName = picturName;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public void setPictureSize(String pictureSize) {
        this.pictureSize = pictureSize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
