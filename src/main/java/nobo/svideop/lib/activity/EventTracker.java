package nobo.svideop.lib.activity;

/**
 * Receives analytics events (category, action, label).
 */
public interface EventTracker {

    void track(String category, String action, String label);
}
