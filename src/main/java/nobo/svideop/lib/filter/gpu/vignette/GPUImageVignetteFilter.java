package nobo.svideop.lib.filter.gpu.vignette;

import android.graphics.PointF;

/**
 * A dark vignette round the centre. It begins at distance start (0 darkens from the centre) and is
 * full black at 0.75.
 */
public class GPUImageVignetteFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter {

    public GPUImageVignetteFilter(float start) {
        super(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, start, 0.75f);
    }
}
