/*
 * Settings for a media picker: multi-selection, image and video types, count limits, grid size,
 * camera and hint flags, output and temp directories, and preselected items. Instances come from
 * MediaOptionsBuilder.build() or from a Parcel via MediaOptionsCreator. writeToParcel and the
 * Parcel constructor must keep the same field order, since the Parcel carries no field names.
 * equals and hashCode look only at the selection flags and count limits.
 */
package com.mp3.pickat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaOptions implements Parcelable {

    public static final Creator<MediaOptions> CREATOR = new MediaOptionsCreator();


    private boolean multiple;
    private boolean unlimited;
    private boolean imagesEnabled;
    private boolean videosEnabled;
    private boolean cropEnabled;
    private boolean showCamera;
    private boolean showHint;

    private int maxCount;
    private int minCount;
    private int columnCount;
    private int rowCount;

    private File outputDir;
    private File tempDir;

    /**
     * Starts empty for parceled instances. The builder constructor replaces it with the builder's
     * list, which is null if setSelectedItems was never called.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();

    /**
     * Booleans arrive as ints, and any nonzero value reads as true. The fourteen reads mirror
     * writeToParcel one for one.
     */
    public MediaOptions(Parcel source) {
        multiple = (source.readInt() != 0);
        unlimited = (source.readInt() != 0);
        imagesEnabled = (source.readInt() != 0);
        videosEnabled = (source.readInt() != 0);
        cropEnabled = (source.readInt() != 0);
        showCamera = (source.readInt() != 0);
        showHint = (source.readInt() != 0);
        maxCount = source.readInt();
        minCount = source.readInt();
        columnCount = source.readInt();
        rowCount = source.readInt();

        // Both directories travel as Serializable objects and are cast back to File.
        outputDir = (File) source.readSerializable();

        tempDir = (File) source.readSerializable();

        // Fills the list created at the field declaration, rebuilding each item through
        // MediaItem.CREATOR.
        source.readTypedList(selectedItems, MediaItem.CREATOR);
    }

    /**
     * Copies the builder state at build() time. The selectedItems list reference is shared with
     * the builder, not copied.
     */
    private MediaOptions(MediaOptionsBuilder mediaOptionsBuilder) {
        this.multiple = mediaOptionsBuilder.multiple;
        this.unlimited = mediaOptionsBuilder.unlimited;
        this.cropEnabled = mediaOptionsBuilder.cropEnabled;
        this.maxCount = mediaOptionsBuilder.maxCount;
        this.minCount = mediaOptionsBuilder.minCount;
        this.imagesEnabled = mediaOptionsBuilder.imagesEnabled;
        this.videosEnabled = mediaOptionsBuilder.videosEnabled;
        this.outputDir = mediaOptionsBuilder.outputDir;
        this.columnCount = mediaOptionsBuilder.columnCount;
        this.rowCount = mediaOptionsBuilder.rowCount;
        this.showCamera = mediaOptionsBuilder.showCamera;
        this.tempDir = mediaOptionsBuilder.tempDir;
        this.selectedItems = mediaOptionsBuilder.selectedItems;
        this.showHint = mediaOptionsBuilder.showHint;
    }

    public boolean isMultiple() {
        return this.multiple;
    }

    public boolean isUnlimited() {
        return this.unlimited;
    }

    public boolean isImagesEnabled() {
        return this.imagesEnabled;
    }

    public boolean isImagesAndVideos() {
        return (this.imagesEnabled && this.videosEnabled);
    }

    /**
     * A type can be multi-selected only when the multiple flag and that type are both on. With
     * builder defaults plus setMultiple(true), canSelectMultiPhoto is true and canSelectMultiVideo
     * is false.
     */
    public boolean canSelectMultiPhoto() {
        return this.multiple && this.imagesEnabled;
    }

    public boolean canSelectMultiVideo() {
        return this.multiple && this.videosEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (MediaOptions.class != obj.getClass())
            return false;
        MediaOptions other = (MediaOptions) obj;
        if (multiple != other.multiple)
            return false;
        if (imagesEnabled != other.imagesEnabled)
            return false;
        if (videosEnabled != other.videosEnabled)
            return false;
        if (cropEnabled != other.cropEnabled)
            return false;
        if (maxCount != other.maxCount)
            return false;
        if (minCount != other.minCount)
            return false;
        return true;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public File getTempDir() {
        return tempDir;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (multiple ? 1231 : 1237);
        result = prime * result + (imagesEnabled ? 1231 : 1237);
        result = prime * result + (videosEnabled ? 1231 : 1237);
        result = prime * result + (cropEnabled ? 1231 : 1237);
        result = prime * result + maxCount;
        result = prime * result + minCount;
        return result;
    }

    public List<MediaItem> getSelectedItems() {
        return this.selectedItems;
    }

    public int getMinCount() {
        return this.minCount;
    }

    public boolean isCropEnabled() {
        return this.cropEnabled;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(multiple ? 1 : 0);
        dest.writeInt(unlimited ? 1 : 0);
        dest.writeInt(imagesEnabled ? 1 : 0);
        dest.writeInt(videosEnabled ? 1 : 0);
        dest.writeInt(cropEnabled ? 1 : 0);
        dest.writeInt(showCamera ? 1 : 0);
        dest.writeInt(showHint ? 1 : 0);
        dest.writeInt(maxCount);
        dest.writeInt(minCount);
        dest.writeInt(columnCount);
        dest.writeInt(rowCount);
        dest.writeSerializable(outputDir);
        dest.writeSerializable(tempDir);
        dest.writeTypedList(selectedItems);
    }

    /**
     * Defaults to single selection, images only, camera shown, hint hidden and crop off. Counts
     * run from 0 to Integer.MAX_VALUE and the grid is 1 by 1. Only selected items, multiple, media
     * types and unlimited have setters here, so the other fields keep these defaults.
     */
    public static class MediaOptionsBuilder {
        private boolean multiple = false;
        private boolean unlimited = false;
        private boolean cropEnabled = false;
        private boolean imagesEnabled = true;
        private boolean videosEnabled = false;
        private boolean showCamera = true;
        private boolean showHint = false;

        private int maxCount = Integer.MAX_VALUE;
        private int minCount = 0;
        private int columnCount = 1;
        private int rowCount = 1;

        private File outputDir;
        private File tempDir;

        private List<MediaItem> selectedItems;

        public MediaOptionsBuilder setSelectedItems(List<MediaItem> selectedItems) {
            this.selectedItems = selectedItems;
            return this;
        }

        public MediaOptionsBuilder setMultiple(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        /**
         * Each call makes a new MediaOptions, so one builder can produce several option sets.
         */
        public MediaOptions build() {
            return new MediaOptions(this);
        }

        public MediaOptionsBuilder selectAllTypes() {
            this.imagesEnabled = true;
            this.videosEnabled = true;
            return this;
        }

        /**
         * Turning unlimited on resets the limits to 0 and Integer.MAX_VALUE. Turning it off leaves
         * the current limits unchanged.
         */
        public MediaOptionsBuilder setUnlimited(boolean unlimited) {
            this.unlimited = unlimited;

            if (unlimited) {
                this.maxCount = Integer.MAX_VALUE;
                this.minCount = 0;
            }

            return this;
        }
    }
}
