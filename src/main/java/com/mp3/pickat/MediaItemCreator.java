package com.mp3.pickat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that delegates to MediaItem(Parcel). newArray returns an array whose slots
 * are all null.
 */
final class MediaItemCreator implements Parcelable.Creator<MediaItem> {
    @Override
    public MediaItem createFromParcel(Parcel source) {
        return new MediaItem(source);
    }

    @Override
    public MediaItem[] newArray(int size) {
        return new MediaItem[size];
    }
}
