package nobo.svideop.lib.filter.gpu.adjust;

/**
 * White balance by colour temperature (K) alone, with no tint.
 */
public class GPUImageWhiteBalanceFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter {

    public GPUImageWhiteBalanceFilter(float temperature) {
        super(temperature, 0f);
    }
}
