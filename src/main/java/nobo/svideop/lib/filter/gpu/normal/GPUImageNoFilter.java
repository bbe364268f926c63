/*
 * Uses the library's own pass-through vertex and fragment shaders, so each pixel is copied from
 * the input texture as is.
 */
package nobo.svideop.lib.filter.gpu.normal;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Draws its input unchanged.
 */
public class GPUImageNoFilter extends GPUImageFilter {

    public GPUImageNoFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
