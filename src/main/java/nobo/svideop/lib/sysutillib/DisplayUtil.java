/*
 * Converts dp and sp to pixels and back using the display metrics of the context's resources,
 * reads the screen size in pixels, and tests for an on-screen navigation bar. Most methods are
 * aliases that delegate to dip2px, dip2pxFloat, sp2px or getScreenWidth.
 */
package nobo.svideop.lib.sysutillib;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Screen size and dp/sp/px conversions.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, which becomes 5. Negative results truncate toward zero instead.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int Dp2Px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static float dip2pxFloat(Context context, float dpValue) {
        // Unrounded, for sizes that feed into float drawing math.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    public static float dp(Context context, float dpValue) {
        return dip2pxFloat(context, dpValue);
    }

    /** A length given for a density of 1, scaled to this screen's density. */
    public static float scaleValue(Context context, float value) {
        return dip2pxFloat(context, value);
    }

    public static int px2dip(Context context, float pxValue) {
        // Rounds the same way after dividing: 46 px at density 3 is about 15.33, and adding 0.5
        // gives 15.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also carries the user's font size setting, so the result differs from
        // dip2px when that setting is changed.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        return sp2px(context, spValue);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthPixels(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when the device shows an on-screen navigation bar (no hardware menu or back key). */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Asks the platform's own resource; getIdentifier returns 0 when no such resource exists.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        // A fallback guess: no permanent menu key and no hardware back key means navigation is on
        // screen.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
