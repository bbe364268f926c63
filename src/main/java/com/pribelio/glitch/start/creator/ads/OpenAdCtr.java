/*
 * Loads and shows AdMob app-open ads along three paths that share static state. initOpenAds loads
 * an ad during splash and shows it at once while SplashActivity is alive. It then routes to
 * MainActivity through changeScreen, with a 10-second timer as a fallback. loadOpenAdsResume
 * preloads an ad into mAppOpenAd, and onHomeOpenAds or showOpenOnResume later shows it behind a
 * LoadingAdDialog. loadFirstOpenAds and showFirstOpenAds use the same slot for a first-launch ad.
 * The home-click flag kept by RemoteConfigController gates the resume path, and while true it
 * stops load and dismiss callbacks from navigating.
 */
package com.pribelio.glitch.start.creator.ads;

import android.app.Activity;
import android.os.Handler;

import com.first.open.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.MainActivity;
import com.pribelio.glitch.start.creator.ads.flurry.DebugLibrary;
import com.pribelio.glitch.start.creator.ads.flurry.RemoteConfigController;
import com.pribelio.glitch.start.creator.iap.SubsUtils;

import java.util.Date;

public class OpenAdCtr {
    public final static String TAG = OpenAdCtr.class.getName();

    //Param Open
    public static boolean isLoaded = false;
    /**
     * Set to true as soon as loadOpenAdsResume or loadFirstOpenAds issues a request, not when the
     * ad arrives. This class never resets it.
     */
    public static boolean isInitOpenAds = false;

    /**
     * Every load path assigns a new callback here just before passing it to AppOpenAd.load,
     * replacing the previous reference.
     */
    private static AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private static AppOpenAd appOpenAd;
    /**
     * Static so the dismiss callbacks in showOpenOnResume can reach the dialog created on the UI
     * thread. Each showOpenOnResume call replaces it.
     */
    private static LoadingAdDialog loadingAdDialog;
    /**
     * Compared as epoch milliseconds against the current time in wasLoadTimeLessThanNHoursAgo.
     */
    public static long loadTime;
    ////////////////////////////////////////////////////
    ////////////////// Open Admob //////////////////////

    public static void initOpenAds(Activity activity, String idOpen, String activityName) {
        DebugLibrary.logEvent(TAG, "init_open_ads: ");
        // Each declined check navigates straight away instead of loading: offline, a premium value
        // other than exactly "false", or subscribed.
        if (SubsUtils.isOnline(activity)) {
            if (RemoteConfigController.getIsPremium(activity).equals("false")) {
                if (!SubsUtils.isSubscriptions(activity)) {
                    // When isAdAvailable is true this branch does nothing: no load, no timer and
                    // no navigation.
                    if (!isAdAvailable()) {
                        // isLoaded here means the load attempt has finished. It is cleared before
                        // the new request and set on both success and failure, and the 10-second
                        // timer reads it.
                        isLoaded = false;
                        // Clearing the home-click flag lets the callbacks below navigate, because
                        // they call changeScreen only while it is false.
                        RemoteConfigController.setHomeClick(activity, false);
                        // The fallback timer starts before the request, so a slow load still moves
                        // the user on after 10 seconds.
                        checkTimeDelayOpenAd(activity, activityName);
                        loadCallback =
                                (new AppOpenAd.AppOpenAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(AppOpenAd ad) {
                                        DebugLibrary.logEvent(TAG, "onAppOpenAdLoaded: " + SplashActivity.getInstance());
                                        isLoaded = true;
                                        // The ad is shown only while SplashActivity has a live
                                        // instance. Without one, the code goes straight to the
                                        // home screen unless MainActivity already has an instance.
                                        if (SplashActivity.getInstance() != null) {
                                            ad.show(activity);
                                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    DebugLibrary.logEvent(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                                                    // A failed show navigates unless the home-click flag
                                                    // has been set in the meantime. Unlike dismissal and
                                                    // load failure, it leaves the flag unchanged.
                                                    if (!RemoteConfigController.getHomeClick(activity)) {
                                                        changeScreen(activity, activityName);
                                                    }
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {
                                                    DebugLibrary.logEvent(TAG, "onAdShowedFullScreenContent: ");
                                                }

                                                @Override
                                                public void onAdDismissedFullScreenContent() {

                                                    DebugLibrary.logEvent(TAG, "onAdDismissedFullScreenContent: ");

                                                    if (!RemoteConfigController.getHomeClick(activity)) {
                                                        changeScreen(activity, activityName);
                                                    }
                                                    // Reset after navigation so the next flow starts
                                                    // with the flag false.
                                                    RemoteConfigController.setHomeClick(activity, false);

                                                }

                                                @Override
                                                public void onAdImpression() {
                                                    DebugLibrary.logEvent(TAG, "onAdImpression: ");
                                                }
                                            });
                                        } else if (MainActivity.getInstance() == null) {
                                            // Reached only when SplashActivity has no instance.
                                            // Navigation happens only if MainActivity has none
                                            // either, and in both cases the loaded ad is not
                                            // shown.
                                            changeScreen(activity, activityName);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        DebugLibrary.logEvent(TAG, "onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
                                        // Set on failure as well, so the 10-second timer sees the
                                        // attempt as finished and does not navigate a second time.
                                        isLoaded = true;
                                        if (!RemoteConfigController.getHomeClick(activity)) {
                                            changeScreen(activity, activityName);
                                        }
                                        RemoteConfigController.setHomeClick(activity, false);
                                    }
                                });
                        AppOpenAd.load(
                                activity, idOpen, getAdRequest(),
                                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                                loadCallback);
                    }
                } else {
                    changeScreen(activity, activityName);
                }
            } else {
                changeScreen(activity, activityName);
            }
        } else {
            changeScreen(activity, activityName);
        }
    }

    private static void changeScreen(Activity activity, String activityName) {
        // Only "run_app" maps to a destination; any other name leaves the screen unchanged. A null
        // activityName would throw NullPointerException in this string switch.
        switch (activityName) {
            case "run_app":
                SplashActivity.showHomeActivity(activity, MainActivity.class);
                break;
        }
    }

    private static void checkTimeDelayOpenAd(Activity activity, String activityName) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Navigates only if three things hold: no load result arrived within 10 seconds,
                // MainActivity has no instance, and SplashActivity still has one. For example, an
                // ad that loaded after 3 seconds has set isLoaded, so the timer does nothing.
                if (!isLoaded && !(MainActivity.getInstance() != null) && !(SplashActivity.getInstance() == null)) {
                    switch (activityName) {
                        case "run_app":
                            SplashActivity.showHomeActivity(activity, MainActivity.class);
                            break;
                    }
                }
            }
        }, 10000); // 10s delay
    }

    /**
     * Four hours in milliseconds is 3,600,000 × 4 = 14,400,000. A load 3 hours ago gives
     * 10,800,000 and returns true; a load 5 hours ago gives 18,000,000 and returns false.
     */
    private static boolean wasLoadTimeLessThanNHoursAgo() {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * 4L));
    }

    /**
     * True only when appOpenAd holds an ad and its load time is under four hours old.
     */
    private static boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
    }

    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * A single slot holding the preloaded ad for both the resume path and the first-launch path.
     * Each successful load overwrites it, and both paths empty it when the shown ad is dismissed.
     */
    private static AppOpenAd mAppOpenAd;

    public static AppOpenAd getAppOpenAd() {
        return mAppOpenAd;
    }

    public static void setAppOpenAd(AppOpenAd appOpenAd) {
        mAppOpenAd = appOpenAd;
    }

    public static void loadOpenAdsResume(Activity activity) {
        // The slot is emptied before the checks, so a call that declines to load still discards
        // any ad held from an earlier load.
        setAppOpenAd(null);
        if (SubsUtils.isOnline(activity)) {
            if (!SubsUtils.isSubscriptions(activity)) {
                // Loads only after the home-click flag is set and the remote open-ads setting is
                // exactly "true".
                if (RemoteConfigController.getHomeClick(activity)) {
                    if (RemoteConfigController.getIsOpenAds(activity).equals("true")) {
                        DebugLibrary.logEvent(TAG, "OpenAdsOnResume: init_open_ads_home: ");
                        loadCallback =
                                new AppOpenAd.AppOpenAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(AppOpenAd ad) {
                                        DebugLibrary.logEvent(TAG, "OpenAdsOnResume: onAppOpenAdLoaded: ");
                                        setAppOpenAd(ad);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        DebugLibrary.logEvent(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                                        setAppOpenAd(null);
                                    }
                                };
                        AppOpenAd.load(
                                activity, RemoteConfigController.getOpenAdsResume(activity), getAdRequest(),
                                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                                loadCallback);
                        // Marked at request time; the ad itself arrives later through setAppOpenAd
                        // in the callback.
                        isInitOpenAds = true;
                    }
                }
            }
        }
    }

    public static void showOpenOnResume(Activity activity) {
        if (getAppOpenAd() != null) {
            // The dialog is created on the UI thread so it can cover the screen while the ad is
            // being prepared.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingAdDialog = new LoadingAdDialog(activity);
                    loadingAdDialog.show();
                }
            });
            // The 500 ms delay lets the loading dialog appear before the ad. The slot is read
            // again through getAppOpenAd at that point, not taken from the earlier check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAppOpenAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // Dismissal empties the slot and clears the home-click flag, so the
                            // next resume has to load a fresh ad before anything is shown.
                            setAppOpenAd(null);
                            RemoteConfigController.setHomeClick(activity, false);
                            if (loadingAdDialog != null)
                                loadingAdDialog.dismiss();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            DebugLibrary.logEvent(TAG, "OpenAdsOnResume: AdFailed: " + adError.getMessage());
                            // A failed show also empties the slot and closes the dialog, but it
                            // keeps the home-click flag as it was.
                            setAppOpenAd(null);
                            if (loadingAdDialog != null)
                                loadingAdDialog.dismiss();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            DebugLibrary.logEvent(TAG, "OpenAdsOnResume: onAdShowed: ");
                        }

                        @Override
                        public void onAdImpression() {

                        }
                    });
                    getAppOpenAd().show(activity);
                }
            }, 500);
        } else {
            // With no ad held, this call only starts a load; the ad is shown on a later call.
            loadOpenAdsResume(activity);
        }
    }

    public static void onHomeOpenAds(Activity activity) {
        // Any Exception from the checks or from showing is caught and logged here, so it never
        // reaches the caller.
        try {
            // Shows only when the user is unsubscribed, the home-click flag is set and the device
            // is online.
            if (!SubsUtils.isSubscriptions(activity) && RemoteConfigController.getHomeClick(activity))
                if (SubsUtils.isOnline(activity)) {
                    showOpenOnResume(activity);
                }
        } catch (Exception e) {
            DebugLibrary.logEvent(TAG, "OpenAdsOnResume: onHomeOpenAds_Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void loadFirstOpenAds(Activity activity) {
        // Unlike the other load paths, this one checks only connectivity. Its ad unit ID comes
        // from the id_first_open_app string resource.
        if (SubsUtils.isOnline(activity)) {
            DebugLibrary.logContent(TAG, "OpenAdsOnResume: init_open_ads_home: ");
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            DebugLibrary.logContent(TAG, "OpenAdsOnResume: onAdLoaded: ");
                            // Stored in the shared slot, where showFirstOpenAds reads it. If the
                            // load is still pending when showFirstOpenAds runs, the slot is empty
                            // and the user goes straight to MainActivity.
                            setAppOpenAd(ad);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            DebugLibrary.logContent(TAG, "OpenAdsOnResume: onAdFailedToLoad: " + loadAdError.getMessage());
                            setAppOpenAd(null);
                        }
                    };
            AppOpenAd.load(
                    activity,
                    activity.getResources().getString(R.string.id_first_open_app),
                    getAdRequest(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);
            isInitOpenAds = true;
        }
    }

    /**
     * Every branch ends in showHomeActivity. That happens after dismissal, after a failed show, or
     * at once when offline, subscribed or holding no ad. The held ad is cleared after it is
     * dismissed.
     */
    public static void showFirstOpenAds(Activity activity) {
        if (SubsUtils.isOnline(activity)) {
            if (!SubsUtils.isSubscriptions(activity)) {
                if (getAppOpenAd() != null) {
                    getAppOpenAd().setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            DebugLibrary.logContent(TAG, "OpenAdsOnResume:  onAdDismissedFullScreenContent");
                            // Emptied before navigating, so a later showOpenOnResume finds no ad
                            // and loads a new one instead of reusing this one.
                            setAppOpenAd(null);
                            SplashActivity.showHomeActivity(activity, MainActivity.class);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            DebugLibrary.logContent(TAG, "OpenAdsOnResume: AdFailed: " + adError.getMessage());
                            SplashActivity.showHomeActivity(activity, MainActivity.class);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            DebugLibrary.logContent(TAG, "OpenAdsOnResume: onAdShowedFullScreenContent: ");
                        }

                        @Override
                        public void onAdImpression() {
                            DebugLibrary.logContent(TAG, "OpenAdsOnResume:  onAdImpression");
                        }
                    });
                    getAppOpenAd().show(activity);
                } else {
                    SplashActivity.showHomeActivity(activity, MainActivity.class);
                }
            } else {
                SplashActivity.showHomeActivity(activity, MainActivity.class);
            }
        } else {
            SplashActivity.showHomeActivity(activity, MainActivity.class);
        }
    }
}
