package nobo.svideop.lib.activity;

import android.util.Log;

/**
 * Activity base that writes the analytics events it receives to the log.
 */
public class AppActivity extends FragmentActivityTemplate implements EventLogger, EventTracker {

    @Override
    public void logEvent(String category, String action, String label) {
        Log.i(category, action + ": " + label);
    }

    @Override
    public void track(String category, String action, String label) {
        logEvent(category, action, label);
    }
}
