/*
 * Holds the key names for values saved in the app's private SharedPreferences, the JSON field
 * names read from the remote ad configuration, and the storage for one first-install flag.
 * RemoteConfigController uses the key constants for its setters and getters and uses the JSON
 * names while walking the decoded remote values, so renaming a constant changes what is read or
 * stored.
 */
package com.pribelio.glitch.start.creator.ads.flurry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConstantsAds {

    /**
     * Preference keys: each value is both the constant and the stored key text, and each key
     * identifies one stored ad id or flag.
     */
    public static final String ID_CONSTANT_PRIORITY = "ID_CONSTANT_PRIORITY";
    public static final String ID_IRONSOURCE = "ID_IRONSOURCE";
    public static final String ID_MEDIATION = "ID_MEDIATION";
    public static final String ID_OPEN_ADS = "ID_OPEN_ADS";
    public static final String ID_OPEN_ADS_START = "ID_OPEN_ADS_START";
    public static final String ID_OPEN_ADS_RESUME = "ID_OPEN_ADS_RESUME";
    public static final String ID_FIST_OPEN = "ID_FIST_OPEN";
    public static final String FIRST_OPEN_APP = "FIRST_OPEN_APP";
    public static final String ID_NATIVE_BANNER_ADMOB = "ID_NATIVE_BANNER_ADMOB";
    public static final String ID_BANNER_ADMOB = "ID_BANNER_ADMOB";
    public static final String ID_BANNER_IRON = "ID_BANNER_IRON";
    public static final String ID_INTERSTITIAL_ADMOB = "ID_INTERSTITIAL_ADMOB";
    public static final String ID_HOME_CLICK = "ID_HOME_CLICK";
    public static final String IS_SHOW_OPEN_ADS = "IS_SHOW_OPEN_ADS";
    public static final String ID_ENABLE_IS = "ID_ENABLE_IS";
    /**
     * The stored key text is "ID_NATIVE_EXIT", not the constant's name, so data already on a
     * device sits under that shorter text.
     */
    public static final String ID_NATIVE_EXIT_ADMOB = "ID_NATIVE_EXIT";
    public static final String IS_PREMIUM = "IS_PREMIUM";
    public static final String FIRST_INSTALL = "FIRST_INSTALL";
    public static final String COUNT_REMOVE_ADS = "COUNT_REMOVE_ADS";

    /**
     * JSON field that chooses how an entry in an ads array is handled; its value is compared
     * against TYPE_ADMOB, TYPE_IRON or literal strings.
     */
    public static final String CONSTANT_TYPE_AD = "type";

    public static final String TYPE_ADMOB = "admob";
    public static final String TYPE_IRON = "ironsource";

    /**
     * Remote config keys whose string values are decoded from Base64 and then parsed as JSON.
     */
    public static final String PARAM_JSON_FULL = "full";
    public static final String PARAM_JSON_BANNER = "bn";
    public static final String PARAM_JSON_NATIVE = "nt";
    public static final String PARAM_JSON_NB = "nb";

    public static final String JSON_ARRAY_ADS = "ads";


    public static final String ID_ADS = "id";
    public static final String PARAM_EXPORT_VIDEO = "param_export_video";
    public static final String PARAM_RUN_APP = "run_app";

    /**
     * Stored in the same package-named preferences file as the ad settings; apply() updates memory
     * at once and writes to disk in the background.
     */
    public static void setFirstInstall(Activity activity, boolean isFirstInstall) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRST_INSTALL, isFirstInstall);
        editor.apply();
    }

    /**
     * Returns false until setFirstInstall has stored a value, so a fresh install reads false.
     */
    public static boolean getFirstInstall(Context activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        return sharedPreferences.getBoolean(FIRST_INSTALL, false);
    }
}
