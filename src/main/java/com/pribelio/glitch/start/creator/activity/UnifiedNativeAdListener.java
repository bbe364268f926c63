/*
 * Keeps the ShareVideoActivity passed at construction and offers an onUnifiedNativeAdLoaded
 * callback that receives a loaded UnifiedNativeAd.
 */
package com.pribelio.glitch.start.creator.activity;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class UnifiedNativeAdListener {
    private final ShareVideoActivity shareVideoActivity;

    public UnifiedNativeAdListener(ShareVideoActivity shareVideoActivity) {
        this.shareVideoActivity = shareVideoActivity;
    }

    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

    }
}
