/*
 * Parcelable.Creator for MediaOptions: createFromParcel uses the Parcel constructor, and newArray
 * returns a null-filled array of the requested size.
 */
package com.mp3.pickat;

import android.os.Parcel;
import android.os.Parcelable;

final class MediaOptionsCreator implements Parcelable.Creator<MediaOptions> {
    @Override
    public MediaOptions createFromParcel(Parcel source) {
        return new MediaOptions(source);
    }

    @Override
    public MediaOptions[] newArray(int size) {
        return new MediaOptions[size];
    }
}
