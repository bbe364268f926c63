package com.pribelio.glitch.start.creator.ads;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pribelio.glitch.start.creator.ads.flurry.DebugLibrary;
import com.pribelio.glitch.start.creator.ads.flurry.RemoteConfigController;
import com.pribelio.glitch.start.creator.iap.SubsUtils;

/**
 * The loaded ad, the callback, the activity and the dialog are all static. Every screen therefore
 * shares the last ad loaded and the last callback registered.
 */
public class IntersAdCtr {
    public static final String TAG = "IntersAdCtr";

    public static callBacksInterstitialAds mCallBacksInterstitialAds;
    static LoadingAdDialog loadingAdDialog;


    // AdMob
    private static InterstitialAd mInterAdMob;


    private static Activity mActivity;


    /**
     * Set by showInterstitial just before an ad is shown. The dismiss callback reads it back, so
     * the caller learns which show finished.
     */
    private static String nameParam;

    public static String getNameParam() {
        return nameParam;
    }

    private static void setNameParam(String nameParam) {
        IntersAdCtr.nameParam = nameParam;
    }

    /**
     * Each construction replaces the static activity, callback and loading dialog. Later shows use
     * whichever instance was created last.
     */
    public IntersAdCtr(Activity mActivity, callBacksInterstitialAds callBacks) {
        IntersAdCtr.mActivity = mActivity;
        mCallBacksInterstitialAds = callBacks;
        loadingAdDialog = new LoadingAdDialog(mActivity);
    }


    /**
     * Loads only when the activity is non-null, the device is online, the premium string is
     * "false" and there is no subscription. In any other case it returns without touching
     * mInterAdMob.
     */
    public static void initInterstitialAdMob(Activity activity) {
        if (activity != null) {
            if (SubsUtils.isOnline(activity)) {
                // kiểm tra điều kiện show ads ở đây
                if (RemoteConfigController.getIsPremium(activity).equals("false")) {
                    if (!SubsUtils.isSubscriptions(activity)) {
                        DebugLibrary.logEvent(TAG, "initInterstitialAdMob: ");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, RemoteConfigController.getIdInterstitialAdMob(activity), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                mInterAdMob = interstitialAd;
                                DebugLibrary.logEvent(TAG, "InterstitialAdMob: onAdLoaded: ");
                                mInterAdMob.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        DebugLibrary.logEvent(TAG, "InterstitialAdMob:  onAdDismissedFullScreenContent");
                                        // The next ad starts loading as soon as this one is
                                        // dismissed, so a later showInterstitial usually finds one
                                        // ready. The caller's onDismiss runs after the reload has
                                        // been requested.
                                        initInterstitialAdMob(activity);
                                        if (mCallBacksInterstitialAds != null) {
                                            mCallBacksInterstitialAds.onDismiss(getNameParam());
                                        }

                                        if (loadingAdDialog != null) {
                                            loadingAdDialog.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // With the reference cleared, the next show takes the
                                        // no-ad branch. That branch calls onDismiss at once and
                                        // starts a new load.
                                        mInterAdMob = null;
                                        DebugLibrary.logEvent(TAG, "InterstitialAdMob:  onAdFailedToShowFullScreenContent: " + adError.getMessage());

                                    }

                                    @Override
                                    public void onAdImpression() {
                                        DebugLibrary.logEvent(TAG, "InterstitialAdMob:  onAdImpression");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The shown ad stays referenced. It is replaced only when
                                        // the reload started on dismissal succeeds, or set to null
                                        // when that reload fails.
                                        mInterAdMob = interstitialAd;
                                        DebugLibrary.logEvent(TAG, "InterstitialAdMob:  onAdShowedFullScreenContent");
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                mInterAdMob = null;
                                DebugLibrary.logEvent(TAG, "InterstitialAdMob: onAdFailedToLoad: " + loadAdError.getMessage());
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * With an ad loaded, the loading dialog appears and the ad is shown 800 ms later, and the
     * caller hears back through the ad's dismiss callback. Without one, onDismiss fires right away
     * and a load starts, so the caller's flow never waits for an ad.
     */
    private static void showInterstitialAdMob(Activity activity, String name) {
        // kiểm tra điều kiện show ads ở đây
        if (SubsUtils.isOnline(activity)) {
            if (RemoteConfigController.getIsPremium(activity).equals("false")) {
                if (!SubsUtils.isSubscriptions(activity)) {
                    try {
                        if (mInterAdMob != null) {
                            DebugLibrary.logEvent(TAG, "show_loaded: " + name);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingAdDialog.show();
                                }
                            });
                            // Handler() binds to the calling thread's Looper. On a thread without
                            // one the constructor throws, and the catch below prints the error
                            // without calling onDismiss.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInterAdMob.show(activity);
                                }
                            }, 800);

                        } else {
                            DebugLibrary.logEvent(TAG, "show_error: " + name);
                            if (mCallBacksInterstitialAds != null) {
                                mCallBacksInterstitialAds.onDismiss(name);
                            }
                            initInterstitialAdMob(activity);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Every branch that will not show an ad calls onDismiss(name) so the caller can continue. On
     * those branches a null name skips the callback. On the ad branch the name is stored first so
     * the dismiss callback can report it.
     */
    public static void showInterstitial(Activity activity, String name) {
        if (SubsUtils.isOnline(activity)) {
            // kiểm tra điều kiện show ads ở đây
            if (RemoteConfigController.getIsPremium(activity).equals("false")) {
                if (!SubsUtils.isSubscriptions(activity)) {
                    setNameParam(name);
                    showInterstitialAdMob(activity, name);
                } else {
                    if (mCallBacksInterstitialAds != null && name != null)
                        mCallBacksInterstitialAds.onDismiss(name);
                }
            } else {
                if (mCallBacksInterstitialAds != null && name != null)
                    mCallBacksInterstitialAds.onDismiss(name);
            }
        } else {
            if (mCallBacksInterstitialAds != null && name != null)
                mCallBacksInterstitialAds.onDismiss(name);
        }
    }


    /**
     * onDismiss receives the name passed to showInterstitial, whether an ad was shown or not.
     */
    public interface callBacksInterstitialAds {
        void onDismiss(String name);
    }
}
