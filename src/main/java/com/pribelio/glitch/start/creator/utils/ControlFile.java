/*
 * Shares a video file through a chooser, and deletes a file and then tells the media scanner and
 * app receivers about the deletion.
 */
package com.pribelio.glitch.start.creator.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ControlFile {

    public static void funcShareFile(Activity mContext, String mPath) {
        // The authority string must match a FileProvider declared in the app manifest, and the
        // path must lie under its configured roots, or getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(mContext,
                "com.pribelio.videomaker.createvideo.glitch.provider",
                new File(mPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setDataAndType(fileUri,
                "video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        mContext.startActivity(Intent.createChooser(shareIntent,
                "Share video using"));
    }

    public static void funcDeleteFile(Activity mContext, String mFilepath) {
        File file;
        file = new File(mFilepath);
        // Only an existing regular file is deleted; a directory or missing path is left alone, yet
        // both broadcasts below are still sent.
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        mediaScanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.sendBroadcast(mediaScanIntent);

        // Lets receivers registered for the UPDATE_DATA action react to the removal.
        mContext.sendBroadcast(new Intent(Contants.UPDATE_DATA));

    }
}
