package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the old support library's ExifInterface, which subsampling-scale-image-view uses
 * to read a file's orientation. It hands on to the platform's android.media.ExifInterface.
 */
public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
