/*
 * Checks the GPU filter factory. Every GPUFilterType value must yield a filter that
 * AsyncGpuFliterUtil applies to an 8 by 6 bitmap, giving a non-null result of the same size. The
 * bulge and swirl video types must come back as filter groups led by their matching warp filter.
 */
package nobo.svideop.lib.filter.gpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSwirlFilter;

@RunWith(RobolectricTestRunner.class)
public class GPUFilterFactoryTest {

    @Test
    public void everyTypeGivesAFilterThatFiltersABitmap() {
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Looping over values() means any type added to the enum is tested too. The type name is
        // the failure message, so a failure names the type that broke.
        for (GPUFilterType type : GPUFilterType.values()) {
            GPUImageFilter filter = GPUFilterFactory.createFilterForType(RuntimeEnvironment.getApplication(), type);
            Bitmap result = AsyncGpuFliterUtil.filter(source, filter, false);
            assertNotNull(type.name(), result);
            assertEquals(type.name(), 8, result.getWidth());
            assertEquals(type.name(), 6, result.getHeight());
        }
    }

    @Test
    public void warpEffectsAreGroupsLedByTheirWarp() {
        // Null is passed as the context, so these two types must be built without touching it.
        GPUImageFilter bulge = GPUFilterFactory.createFilterForType(null, GPUFilterType.VIDEO_BULGE);
        GPUImageFilter swirl = GPUFilterFactory.createFilterForType(null, GPUFilterType.VIDEO_SWIRL);
        // The cast would throw ClassCastException if the factory returned a plain filter instead
        // of a group.
        assertTrue(((GPUImageFilterGroup) bulge).getFilters().get(0) instanceof GPUImageSwirlBulgeFilter);
        assertTrue(((GPUImageFilterGroup) swirl).getFilters().get(0) instanceof GPUImageSwirlFilter);
    }
}
