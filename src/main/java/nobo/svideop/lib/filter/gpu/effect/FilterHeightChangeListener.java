package nobo.svideop.lib.filter.gpu.effect;

/**
 * A filter that needs the height of the canvas it is drawn on.
 */
public interface FilterHeightChangeListener {
    void setHeight(float height);
}
