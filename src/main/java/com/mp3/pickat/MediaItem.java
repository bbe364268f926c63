/*
 * Parcelable value holding a media type code, an original URI and an optional cropped URI, so
 * items can be passed inside a Parcel.
 */
package com.mp3.pickat;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaItem implements Parcelable {
    public static final Creator<MediaItem> CREATOR = new MediaItemCreator();

    private int type;
    private Uri uriCropped;
    private Uri uriOrigin;

    /**
     * Leaves uriCropped null until setUriCropped is called.
     */
    public MediaItem(int type, Uri uriOrigin) {
        this.type = type;
        this.uriOrigin = uriOrigin;
    }


    /**
     * Reads in the order writeToParcel writes: type, then cropped URI string, then original URI
     * string. A null or empty string leaves that URI null.
     */
    public MediaItem(Parcel source) {
        type = source.readInt();

        String sourceCrop = source.readString();
        if (!TextUtils.isEmpty(sourceCrop)) {
            uriCropped = Uri.parse(sourceCrop);
        }

        String sourceOr = source.readString();
        if (!TextUtils.isEmpty(sourceOr)) {
            uriOrigin = Uri.parse(sourceOr);
        }

    }

    public int getType() {
        return this.type;
    }

    public void setUriCropped(Uri uri) {
        this.uriCropped = uri;
    }

    public Uri getUriOrigin() {
        return this.uriOrigin;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (MediaItem.class != obj.getClass())
            return false;
        MediaItem other = (MediaItem) obj;
        if (uriCropped == null) {
            if (other.uriCropped != null)
                return false;
        } else if (!uriCropped.equals(other.uriCropped))
            return false;
        if (uriOrigin == null) {
            if (other.uriOrigin != null)
                return false;
        } else if (!uriOrigin.equals(other.uriOrigin))
            return false;
        return true;
    }

        @Override
        public int hashCode () {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((uriCropped == null) ? 0 : uriCropped.hashCode());
            result = prime * result
                    + ((uriOrigin == null) ? 0 : uriOrigin.hashCode());
            return result;
        }

        @Override
        public String toString () {
            return "MediaItem [type=" + type + ", uriCropped=" + uriCropped
                    + ", uriOrigin=" + uriOrigin + "]";
        }

        @Override
        public void writeToParcel (
        Parcel dest, int flags){
            dest.writeInt(type);

            // A null URI is still written as a null string, so the reader consumes one slot per
            // URI and the order stays aligned.
            if (uriCropped == null) {
                dest.writeString(null);
            } else {
                dest.writeString(uriCropped.toString());
            }

            if (uriOrigin == null) {
                dest.writeString(null);
            } else {
                dest.writeString(uriOrigin.toString());
            }
        }

    }
