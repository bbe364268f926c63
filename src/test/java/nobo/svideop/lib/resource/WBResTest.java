/*
 * Checks how image resources choose their source by location type. With the CACHE icon type the
 * icon is decoded from a file path, while the same file yields null for an unset or ASSERT image
 * type and for a RES icon type. A second test checks that the purchase-material manager hands out
 * one shared object per name.
 */
package nobo.svideop.lib.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import nobo.svideop.lib.resource.buy.BuyMaterialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WBResTest {

    @Test
    public void iconAndImageAreReadByTheirLocationType() throws Exception {
        // A 6 by 4 PNG in the app's cache directory; its width of 6 shows the icon came from this
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WBImageRes res = new WBImageRes();
        res.setContext(RuntimeEnvironment.getApplication());
        res.setIconType(WBRes.LocationType.CACHE);
        res.setIconFileName(file.getPath());
        assertEquals(6, res.getIconBitmap().getWidth());
        // no image type yet: no image, whatever the file name
        res.setImageFileName(file.getPath());
        assertNull(res.getLocalImageBitmap());
        res.setImageType(WBRes.LocationType.ASSERT);
        // Even with ASSERT set, the same file-system path still gives no image.
        assertNull(res.getLocalImageBitmap());
        res.setIconType(WBRes.LocationType.RES);
        // Switching only the icon type to RES turns the same file name into null, so the type, not
        // the path, decides where the icon is read from.
        assertNull(res.getIconBitmap());
    }

    @Test
    public void materialsSoldUnderOneNameShareTheirLock() {
        BuyMaterialManager manager = BuyMaterialManager.getInstance();
        // The manager returns the same instance for a repeated name and distinct ones for
        // different names.
        assertSame(manager.createBuyMaterial("trans"), manager.createBuyMaterial("trans"));
        assertNotSame(manager.createBuyMaterial("trans"), manager.createBuyMaterial("effect"));
        // A material under "trans" reports isLook() true; since the manager is shared, this holds
        // across calls in the process.
        assertTrue(manager.createBuyMaterial("trans").isLook());
    }
}
