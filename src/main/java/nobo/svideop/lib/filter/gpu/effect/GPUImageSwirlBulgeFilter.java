package nobo.svideop.lib.filter.gpu.effect;

/**
 * A bulge round a centre with a slight twist, which swells and settles once a second.
 */
public class GPUImageSwirlBulgeFilter extends GPUImageSwirlFilter {

    public GPUImageSwirlBulgeFilter() {
        radius = 0.3f;
    }

    @Override
    public void setTime(long time) {
        float swell = (float) (0.5 - 0.5 * Math.cos(time * 2 * Math.PI / 1000.0));
        scale = 0.5f * swell;
        angle = 0.6f * swell;
    }
}
