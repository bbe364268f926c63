/*
 * Draws the drawable resource into a bitmap (intrinsic size, 48 px for an unknown side) unless it
 * already holds one, and passes Palette's dominant colour to the listener asynchronously, white
 * when Palette finds none.
 */
package lib.core.image.palette;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

/**
 * Stand-in for the core library's palette loader: finds the dominant colour of a drawable
 * resource with androidx Palette, off the main thread, and reports it on the main thread.
 */
public class PaletteLoader {
    private static PaletteLoader instance;

    public static synchronized PaletteLoader getInstance() {
        if (instance == null) {
            instance = new PaletteLoader();
        }
        return instance;
    }

    public void load(Resources resources, int resId, final ColorListener listener) {
        final Drawable drawable = resources.getDrawable(resId, null);
        Palette.from(toBitmap(drawable)).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                listener.onColorLoaded(drawable, palette.getDominantColor(Color.WHITE));
            }
        });
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public interface ColorListener {
        void onColorLoaded(Drawable resource, int color);
    }
}
