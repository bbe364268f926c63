package ads.sdk.config.init;

import android.content.Context;

/**
 * Stand-in for the hook a regional ad SDK implements so the application can start it by
 * reflection. No such SDK ships with this build, so nothing implements it.
 */
public interface AdSdkInitializer {
    void init(String appId, Context context);

    void start(Context context);
}
