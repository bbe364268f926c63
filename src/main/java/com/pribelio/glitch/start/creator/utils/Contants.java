/*
 * Holds shared string keys and reads and writes a first-install flag in a private
 * SharedPreferences file named after the app's package.
 */
package com.pribelio.glitch.start.creator.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Contants {
    public static final String FIRST_INSTALL = "FIRST_INSTALL";
    /**
     * ControlFile sends UPDATE_DATA as a broadcast action after deleting a file.
     */
    public static final String UPDATE_DATA = "Update_Image";
    public static final String CONSTANTS_URI = "CONSTANTS_URI";
    public static final String CONSTANTS_EXPORT_VIDEO = "CONSTANTS_EXPORT_VIDEO";
    public static final String CONSTANTS_NAME_VIDEO = "CONSTANTS_NAME_VIDEO";

    public static void setFirstInstall(Activity activity,boolean isFirst) {
        SharedPreferences prefers = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefers.edit();
        editor.putBoolean(FIRST_INSTALL, isFirst);
        // apply() writes asynchronously, so the new value is visible in memory at once but reaches
        // disk later.
        editor.apply();
    }

    public static boolean getFirstInstall(Context context) {
        SharedPreferences preferen = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Returns false when the flag has never been stored.
        return preferen.getBoolean(FIRST_INSTALL, false);
    }
}
