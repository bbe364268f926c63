package media.util.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the media library's thumbnail cache: one JPEG file per name in a "thumbnails"
 * folder of the temporary directory (on Android, java.io.tmpdir is the app's cache folder).
 */
public class ThumbnailFileStore {

    private static File file(String name) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "thumbnails");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static synchronized boolean saveThumbnail(String name, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The saved thumbnail, or null when none is saved under that name. */
    public static synchronized Bitmap loadThumbnail(String name) {
        File f = file(name);
        return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public static synchronized void deleteThumbnail(String name) {
        file(name).delete();
    }
}
