package app.lib.tools.launch;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import common.app.util.install.AppInstallChecker;

/**
 * Stand-in for the app library's launcher: opens another app's activity, or that app's page in
 * the store when it is not installed.
 */
public class AppLauncher {

    public static void launch(Context context, String packageName, String activityName) {
        Intent intent;
        if (AppInstallChecker.isAppInstalled(context, packageName)) {
            intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, activityName));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
