package com.pribelio.glitch.start.creator.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.pribelio.glitch.start.creator.ads.flurry.DebugLibrary;
import com.pribelio.glitch.start.creator.ads.flurry.RemoteConfigController;
import com.pribelio.glitch.start.creator.iap.SubsUtils;

/**
 * Loads an AdMob native ad into the caller's container in place of a shimmer placeholder, under
 * the same rules as the banner: only when the premium string is exactly "false", the device is
 * online and there is no subscription. Otherwise, or when the load fails, both views are hidden.
 */
public class NativeAdCtr {
    private final static String TAG = NativeAdCtr.class.getName();

    public static void initNativeAdMob(Activity activity, LinearLayout lnNative, ShimmerFrameLayout slNative) {
        if (lnNative == null || slNative == null) {
            return;
        }
        if (!RemoteConfigController.getIsPremium(activity).equals("false")
                || !SubsUtils.isOnline(activity) || SubsUtils.isSubscriptions(activity)) {
            slNative.setVisibility(View.GONE);
            lnNative.setVisibility(View.GONE);
            return;
        }
        AdLoader adLoader = new AdLoader.Builder(activity, RemoteConfigController.getIdNativeExitAdMob(activity))
                .forUnifiedNativeAd(ad -> {
                    DebugLibrary.logEvent(TAG, "NativeAdMob: onAdLoaded: ");
                    if (activity.isFinishing()) {
                        return;
                    }
                    TextView headline = new TextView(activity);
                    headline.setText(ad.getHeadline());
                    lnNative.removeAllViews();
                    lnNative.addView(headline);
                    slNative.setVisibility(View.GONE);
                    lnNative.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        DebugLibrary.logEvent(TAG, "NativeAdMob: onAdFailedToLoad: " + error.getMessage());
                        slNative.setVisibility(View.GONE);
                        lnNative.setVisibility(View.GONE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
