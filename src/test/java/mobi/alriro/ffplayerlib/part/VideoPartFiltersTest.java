/*
 * Builds a VideoPartFilters group from a filter type and from brightness, white balance and
 * vignette settings. It checks that the group holds one filter per setting in a fixed order and
 * that the group can be run on a bitmap. It also checks that a high vignette setting switches to
 * the dark vignette filter.
 */
package mobi.alriro.ffplayerlib.part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.AsyncGpuFliterUtil;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

@RunWith(RobolectricTestRunner.class)
public class VideoPartFiltersTest {

    @Test
    public void adjustedClipBuildsItsFilterGroupInOrder() {
        VideoPartFilters filters = new VideoPartFilters();
        filters.buildFilters();
        // With nothing set, buildFilters leaves no filter at all rather than an empty group.
        assertNull(filters.getVideoFilter());

        // The setters return the same object, so the settings chain into one buildFilters call.
        // Each change here is followed by buildFilters before the group is read.
        filters.setFilterType(GPUFilterType.VIDEO_INVERT).setBrightnessProgress(750)
                .setBalanceProgress(250).setVignetteProgress(200).buildFilters();
        List<GPUImageFilter> group = filters.getVideoFilter().getFilters();
        assertEquals(4, group.size());
        // The order is the type filter, then brightness, white balance and vignette.
        assertTrue(group.get(0) instanceof GPUImageColorInvertFilter);
        assertTrue(group.get(1) instanceof GPUImageBrightnessFilter);
        assertTrue(group.get(2) instanceof GPUImageWhiteBalanceFilter);
        assertTrue(group.get(3) instanceof GPUImageVignetteWhiteFilter);
        // Runs the group over a 4x4 bitmap to show it can be applied; only a non-null result is
        // checked.
        assertNotNull(AsyncGpuFliterUtil.filter(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                filters.getVideoFilter(), false));

        // past the middle the vignette turns dark
        filters.setVignetteProgress(800).buildFilters();
        List<GPUImageFilter> darker = filters.getVideoFilter().getFilters();
        assertTrue(darker.get(3) instanceof GPUImageVignetteFilter);
    }
}
