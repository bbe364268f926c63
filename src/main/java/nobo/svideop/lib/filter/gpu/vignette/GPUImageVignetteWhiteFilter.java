package nobo.svideop.lib.filter.gpu.vignette;

import android.graphics.PointF;

/**
 * A white vignette round the centre. It begins at distance start and is full white at 0.75.
 */
public class GPUImageVignetteWhiteFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter {

    public GPUImageVignetteWhiteFilter(float start) {
        super(new PointF(0.5f, 0.5f), new float[]{1f, 1f, 1f}, start, 0.75f);
    }
}
