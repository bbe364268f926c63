/*
 * Maps a 0..100 percentage onto the main value of one of the library's adjustment filters. adjust
 * picks the bounds by testing the filter's class in a fixed order, so the first matching branch
 * wins, and then sets that filter's value through linear interpolation.
 */
package nobo.svideop.lib.filter.gpu;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class GPUImageFilterTools {

    /**
     * Sets a filter's main value from a percentage (0..100) mapped onto the ranges of the clip
     * adjustments; filters without such a value are left as they are.
     */
    public static class FilterAdjuster {
        /**
         * The filter is changed in place by adjust, so whoever holds the same instance sees the
         * new value.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // Subclasses match too: the adjust package's GPUImageWhiteBalanceFilter extends the
            // library class and takes the white-balance branch. For example, contrast at 50 gives
            // (1.5 - 0.5) * 50 / 100 + 0.5 = 1.0, and white balance at 25 gives 5000.
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -0.2f, 0.2f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.5f, 1.5f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, -1f, 1f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 4000f, 8000f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4f, 4f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                // a higher percentage starts the vignette nearer the centre
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.75f, 0f));
            }
        }

        /**
         * There is no clamping, so 150 on brightness extrapolates to 0.4 * 1.5 - 0.2 = 0.4. A
         * start above end reverses the direction, as the vignette branch does, where 100 gives 0.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100f + start;
        }
    }
}
