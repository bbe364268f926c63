/*
 * Stand-in for the outside bitmap helper library that the sources import as ImageViewRecycler
 * (under many package names; every caller points here). It decodes assets and resources with
 * android.graphics, clears and recycles ImageViews, and scales or rounds bitmaps.
 */
package lib.image.bitmap.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class ImageViewRecycler {

    /** Full-size decode of an asset; null when it cannot be opened or decoded. */
    public static Bitmap loadBitmap(Resources resources, String assetPath) {
        return loadBitmap(resources, assetPath, 1);
    }

    /** Decodes an asset with the given inSampleSize (2 halves each side); null on failure. */
    public static Bitmap loadBitmap(Resources resources, String assetPath, int sampleSize) {
        if (resources == null || assetPath == null) {
            return null;
        }
        try (InputStream inputStream = resources.getAssets().open(assetPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, sampleSize);
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Decodes a drawable or mipmap resource; null on failure. */
    public static Bitmap decodeResource(Resources resources, int resId) {
        if (resources == null) {
            return null;
        }
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Clears the view first, so that it never draws a recycled bitmap, then recycles the bitmap
     * that it showed. Other drawables are left alone.
     */
    public static void recycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            imageView.setImageBitmap(null);
            drawable.setCallback(null);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** A new bitmap of the given width, keeping the aspect ratio; the source stays. */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0) {
            return null;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the bitmap with its corners rounded to the radius in pixels; null for null. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
