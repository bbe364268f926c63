/*
 * Writes a green 1600 by 1200 PNG, asks the BitmapCache singleton for it twice and then for a
 * missing video, and records each callback's bitmap and cached flag. The first load must decode a
 * smaller copy, the second must return that same bitmap from the cache, and the missing file must
 * give null. The load helper polls because each result arrives later through the main looper.
 */
package mobi.alriro.ffplayerlib.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each callback grows both lists by one, so index n holds the n-th load's bitmap and cached
     * flag.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<Boolean> fromCache = new ArrayList<>();

    private void load(BitmapCache cache, String path) throws InterruptedException {
        int before = bitmaps.size();
        cache.loadBitmap(AppContextHolder.context, path, (bitmap, cached) -> {
            bitmaps.add(bitmap);
            fromCache.add(cached);
        });
        // Tries up to 200 times at 10 ms, about 2 s, idling the main looper each time so a posted
        // callback can run, and stops once a result arrives.
        for (int i = 0; i < 200 && bitmaps.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A load whose callback never arrives within the wait fails here.
        assertEquals(before + 1, bitmaps.size());
    }

    @Test
    public void aPictureIsLoadedSmallThenServedFromTheCache() throws Exception {
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File file = folder.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapCache cache = BitmapCache.getInstance();
        // The singleton keeps its cache between tests, so it is cleared to keep the first load
        // from being a hit.
        cache.clearCache();

        load(cache, file.getPath());
        Bitmap thumbnail = bitmaps.get(0);
        assertNotNull(thumbnail);
        assertFalse(fromCache.get(0));
        // Halved while both sides stay at least the thumbnail size.
        assertTrue(thumbnail.getWidth() < 1600 && Math.min(thumbnail.getWidth(), thumbnail.getHeight()) >= cache.thumbnailSize);
        assertEquals(Color.GREEN, thumbnail.getPixel(0, 0));

        load(cache, file.getPath());
        assertTrue(fromCache.get(1));
        // Bitmap does not override equals, so this requires the very object the first load
        // returned.
        assertEquals(thumbnail, bitmaps.get(1));

        // A video that the platform cannot decode gives no thumbnail.
        load(cache, new File(folder.getRoot(), "none.mp4").getPath());
        assertNull(bitmaps.get(2));
    }
}
