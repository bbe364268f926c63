/*
 * Static helpers for the billing screens. They keep two boolean purchase flags in a private
 * preferences file, check network connectivity and return the fixed product IDs passed to the
 * billing processor.
 */
package com.pribelio.glitch.start.creator.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SubsUtils {
    /**
     * Passed to every BillingProcessor built by SubsActivity and TrialSubDialog.
     */
    public static final String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    private static final String SubscriptionUtil = "SubscriptionUtil";
    private static final String CONSTANT_SUBSCRIPTIONS = "CONSTANT_SUBSCRIPTIONS";
    private static final String CONSTANT_REMOVE_ADS = "CONSTANT_REMOVE_ADS";

    /**
     * The read defaults to false, so a fresh install or cleared app data counts as not purchased.
     */
    public static boolean isBuyRMAds(Context mContext) {
        SharedPreferences pre = mContext.getSharedPreferences(SubscriptionUtil, 0);
        return pre.getBoolean(CONSTANT_REMOVE_ADS, false);
    }

    /**
     * apply writes to disk in the background, but a later read in the same process through
     * isBuyRMAds already sees the new value.
     */
    public static void setBuyRMAds(Context mContext, boolean isPurchase) {
        SharedPreferences pre = mContext.getSharedPreferences(SubscriptionUtil, 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(CONSTANT_REMOVE_ADS, isPurchase);
        editor.apply();
    }

    public static boolean isSubscriptions(Context mContext) {
        SharedPreferences pre = mContext.getSharedPreferences(SubscriptionUtil, 0);
        return pre.getBoolean(CONSTANT_SUBSCRIPTIONS, false);
    }

    public static void setSubscriptions(Context mContext, boolean isPurchase) {
        SharedPreferences pre = mContext.getSharedPreferences(SubscriptionUtil, 0);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(CONSTANT_SUBSCRIPTIONS, isPurchase);
        editor.apply();
    }

    /**
     * When there is no active network the info is null and the result is false. Any exception, for
     * example a null service, is logged and also gives false.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * These IDs must match the store listings exactly. In these files the trial ID is used only by
     * TrialSubDialog, and the remove-ads ID only for the subscription flag in SubsActivity.
     */
    public static String getIdTrial3Day() {
        return "sub_year_trial_3day";
    }

    public static String getIdMonth() {
        return "sub_month";
    }

    public static String getIdYear() {
        return "sub_year";
    }

    public static String getIdOneTime() {
        return "sub_one_time";
    }

    public static String getIdRemoveAds(){
        return "remove_ads";
    }
}
