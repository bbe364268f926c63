/*
 * Shows an AdMob banner inside a caller-supplied LinearLayout, with a ShimmerFrameLayout as the
 * placeholder while the request is pending. showBannerAd is the entry point. It checks that both
 * views exist and that the remote premium value reads exactly "false", then hands off to
 * initBannerAdMob, which builds an AdView and requests an ad. A declined or failed request hides
 * both views, and when either view is null nothing happens at all.
 */
package com.pribelio.glitch.start.creator.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.pribelio.glitch.start.creator.ads.flurry.DebugLibrary;
import com.pribelio.glitch.start.creator.ads.flurry.RemoteConfigController;
import com.pribelio.glitch.start.creator.iap.SubsUtils;

public class BannerAdCtr {
    private final static String TAG = BannerAdCtr.class.getName();

    public static void initBannerAdMob(Activity activity, LinearLayout lnBannerAdMob, ShimmerFrameLayout shimmerFrameLayout) {
        // Requests go out only when online and not subscribed. Otherwise both views are hidden at
        // once and no AdView is created.
        if (SubsUtils.isOnline(activity) && !SubsUtils.isSubscriptions(activity)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // A new AdView is built on each call, so calling twice starts a second request. The
            // listener below captures this particular instance.
            AdView mAdView = new AdView(activity);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(RemoteConfigController.getIdBannerAdMob(activity));
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    DebugLibrary.logEvent(TAG, "BannerAdMob: onAdLoaded: ");
                    lnBannerAdMob.setVisibility(View.VISIBLE);
                    shimmerFrameLayout.setVisibility(View.GONE);
                    // A View may have only one parent, and ViewGroup.addView throws
                    // IllegalStateException when the child already has one, so the AdView is
                    // detached from any earlier parent first.
                    if (mAdView.getParent() != null) {
                        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    }
                    lnBannerAdMob.addView(mAdView);
                    lnBannerAdMob.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    // Code to be executed when an ad request fails.
                    DebugLibrary.logEvent(TAG, "BannerAdMob: onAdFailedToLoad: ");
                    // On failure the shimmer and the container are both hidden, so no empty banner
                    // space is left on screen.
                    shimmerFrameLayout.setVisibility(View.GONE);
                    lnBannerAdMob.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    DebugLibrary.logEvent(TAG, "BannerAdMob: onAdClicked: ");
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

                @Override
                public void onAdImpression() {
                    DebugLibrary.logEvent(TAG, "BannerAdMob: onAdImpression: ");
                }
            });
            mAdView.loadAd(adRequest);
        } else {
            shimmerFrameLayout.setVisibility(View.GONE);
            lnBannerAdMob.setVisibility(View.GONE);
        }
    }

    public static void showBannerAd(Activity activity, LinearLayout lnBanner, ShimmerFrameLayout shimmerFrameLayout) {
        if (lnBanner != null && shimmerFrameLayout != null) {
            // Only the exact string "false" lets an ad load. Any other value, such as "true",
            // hides both views.
            if (RemoteConfigController.getIsPremium(activity).equals("false")) {
                if (SubsUtils.isOnline(activity) && !SubsUtils.isSubscriptions(activity)) {
                    initBannerAdMob(activity, lnBanner, shimmerFrameLayout);
                } else {
                    shimmerFrameLayout.setVisibility(View.GONE);
                    lnBanner.setVisibility(View.GONE);
                }
            } else {
                shimmerFrameLayout.setVisibility(View.GONE);
                lnBanner.setVisibility(View.GONE);
            }
        }
    }

}
