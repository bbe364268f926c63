package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent. It records nothing and sends nothing anywhere; with
 * logging enabled it only notes in the device log that the session started unreported.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static class Builder {
        private boolean logEnabled = true;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (logEnabled) {
                Log.i(TAG, "analytics session for " + context.getPackageName() + " is not reported");
            }
        }
    }
}
