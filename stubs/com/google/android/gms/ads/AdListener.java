package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (banner events). Only onAdFailedToLoad is ever called
 * by this stand-in.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }
}
