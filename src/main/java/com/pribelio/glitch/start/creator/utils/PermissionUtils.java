package com.pribelio.glitch.start.creator.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The storage permission that the home screen needs before it lists drafts and works.
 */
public class PermissionUtils {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * True when storage may be read and written. Otherwise asks for it and returns false; the answer
     * comes to the activity's onRequestPermissionsResult with requestCode, write permission first.
     */
    public static boolean isPermission(int requestCode, Activity activity) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
                return false;
            }
        }
        return true;
    }
}
