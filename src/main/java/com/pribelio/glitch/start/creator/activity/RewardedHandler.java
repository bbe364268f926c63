package com.pribelio.glitch.start.creator.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.ads.flurry.DebugLibrary;

import nobo.svideop.lib.resource.buy.BuyMaterial;

/**
 * The rewarded ad that removes a video's watermark: loaded ahead with the first AdMob unit (the
 * second when the first fails), shown on request; the watermark goes only when the ad reports that
 * the reward was earned.
 */
public class RewardedHandler {
    private final static String TAG = RewardedHandler.class.getName();

    public interface RewardedHandlerListener {
        void buy(BuyMaterial buyMaterial);

        void cancelBuy(BuyMaterial buyMaterial);

        void cancelWatermark();

        void onClickRight();
    }

    private Activity activity;
    private RewardedHandlerListener listener;
    private final String admobId;
    private final String admobId2;
    private RewardedAd rewardedAd;
    private boolean loading;
    private boolean paused;

    /** The Facebook placement is not used: only AdMob rewarded ads are loaded. */
    public RewardedHandler(Activity activity, RewardedHandlerListener listener, String admobId, String facebookId, String admobId2) {
        this.activity = activity;
        this.listener = listener;
        this.admobId = admobId;
        this.admobId2 = admobId2;
    }

    public void loadRewardedAD() {
        load(admobId, true);
    }

    private void load(String unitId, final boolean tryNext) {
        if (activity == null || loading) {
            return;
        }
        loading = true;
        RewardedAd.load(activity, unitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loading = false;
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                rewardedAd = null;
                DebugLibrary.logEvent(TAG, "Rewarded: onAdFailedToLoad: " + error.getMessage());
                if (tryNext && admobId2 != null && !admobId2.equals(admobId)) {
                    load(admobId2, false);
                }
            }
        });
    }

    /**
     * The Tencent screen ad's SDK is not part of this build, so the AdMob rewarded ad is loaded in
     * its place.
     */
    public void loadTencentdAD(View rootView) {
        loadRewardedAD();
    }

    /**
     * Shows the loaded ad; the listener's cancelWatermark follows the earned reward. Without a
     * loaded ad a notice says so and a new load starts.
     */
    public void showCancelWatermarkRewardedAd() {
        if (activity == null) {
            return;
        }
        if (rewardedAd == null) {
            Toast.makeText(activity, R.string.rewarded_not_ready, Toast.LENGTH_SHORT).show();
            loadRewardedAD();
            return;
        }
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadRewardedAD();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                DebugLibrary.logEvent(TAG, "Rewarded: AdFailed: " + adError.getMessage());
                loadRewardedAD();
            }
        });
        ad.show(activity, reward -> {
            if (listener != null) {
                listener.cancelWatermark();
            }
        });
    }

    public void onPause() {
        paused = true;
    }

    /** Coming back without an ad in hand (the last load failed), a new load starts. */
    public void onResume() {
        if (paused && rewardedAd == null) {
            loadRewardedAD();
        }
        paused = false;
    }

    public void onDestroy() {
        rewardedAd = null;
        listener = null;
        activity = null;
    }
}
