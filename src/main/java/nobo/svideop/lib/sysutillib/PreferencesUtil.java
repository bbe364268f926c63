/*
 * Each call opens the named file in private mode and reads or writes one key; writes go through
 * apply, which updates memory at once and writes to disk in the background.
 */
package nobo.svideop.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named SharedPreferences file: (context, file name, key[, value]).
 * A missing string reads as null, a missing int as 0.
 */
public class PreferencesUtil {

    private static SharedPreferences prefs(Context context, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String prefsName, String key) {
        return prefs(context, prefsName).getString(key, null);
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        prefs(context, prefsName).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String prefsName, String key) {
        // A stored 0 and a missing key read the same.
        return prefs(context, prefsName).getInt(key, 0);
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        prefs(context, prefsName).edit().putInt(key, value).apply();
    }

    public static int getIntValue(Context context, String prefsName, String key) {
        return getInt(context, prefsName, key);
    }

    public static void setIntValue(Context context, String prefsName, String key, int value) {
        putInt(context, prefsName, key, value);
    }

    /**
     * Booleans can be written and removed here but not read back.
     */
    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        prefs(context, prefsName).edit().putBoolean(key, value).apply();
    }

    /**
     * After removal, getString returns null and getInt returns 0 for this key.
     */
    public static void remove(Context context, String prefsName, String key) {
        prefs(context, prefsName).edit().remove(key).apply();
    }
}
