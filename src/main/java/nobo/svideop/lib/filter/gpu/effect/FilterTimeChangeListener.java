package nobo.svideop.lib.filter.gpu.effect;

/**
 * A filter that animates: it is told the time in ms since its effect part began.
 */
public interface FilterTimeChangeListener {
    void setTime(long time);
}
