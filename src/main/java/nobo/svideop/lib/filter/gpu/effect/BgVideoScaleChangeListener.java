package nobo.svideop.lib.filter.gpu.effect;

/**
 * A filter that needs how far the video is scaled on its background, per axis.
 */
public interface BgVideoScaleChangeListener {
    void onXScale(float scale);

    void onYScale(float scale);
}
