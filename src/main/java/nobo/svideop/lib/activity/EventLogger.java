package nobo.svideop.lib.activity;

/**
 * Receives analytics events (category, action, label).
 */
public interface EventLogger {

    void logEvent(String category, String action, String label);

    default void sendEvent(String category, String action, String label) {
        logEvent(category, action, label);
    }
}
