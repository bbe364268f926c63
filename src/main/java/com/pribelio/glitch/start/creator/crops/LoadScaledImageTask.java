/*
 * Decodes a downsampled bitmap from a Uri, meant to run off the main thread, and then posts it to
 * an ImageView on the main thread together with a matrix built from the image's EXIF orientation.
 */
package com.pribelio.glitch.start.creator.crops;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Utils;

public class LoadScaledImageTask implements Runnable {
    /**
     * Bound to the main looper so that the ImageView is only touched on the UI thread, whichever
     * thread runs this task.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Uri uri;
    private ImageView imageView;
    private int width;

    public LoadScaledImageTask(Context context, Uri uri, ImageView imageView, int width) {
        this.context = context;
        this.uri = uri;
        this.imageView = imageView;
        this.width = width;
    }

    @Override
    public void run() {
        final int exifRotation = Utils.getExifOrientation(context, uri);
        int maxSize = Utils.getMaxSize();
        // The target size is the smaller of the requested width and the Utils limit; for example,
        // a width of 3000 with a limit of 2048 decodes at 2048.
        int size = Math.min(width, maxSize);
        try {
            final Bitmap sampledBitmap = Utils.decodeSampledBitmapFromUri(context, uri, size);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageMatrix(Utils.getMatrixFromExifOrientation(exifRotation));
                    imageView.setImageBitmap(sampledBitmap);
                }
            });
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }
}
