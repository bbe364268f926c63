package common.app.util.install;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the common library's install check: asks the package manager.
 */
public class AppInstallChecker {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
