package com.pribelio.glitch.start.creator.generals;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Where a cropped picture is written: a new file in the app's "crop" folder on external storage
 * (the cache folder when there is none), named by the time, with the extension of its format.
 */
public class CropUtils {
    public static Uri createNewUri(Context context, Bitmap.CompressFormat format) {
        File dir = context.getExternalFilesDir("crop");
        if (dir == null) {
            dir = new File(context.getCacheDir(), "crop");
        }
        dir.mkdirs();
        String extension = format == Bitmap.CompressFormat.PNG ? "png"
                : format == Bitmap.CompressFormat.JPEG ? "jpg" : "webp";
        return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + "." + extension));
    }
}
