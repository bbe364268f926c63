/*
 * Holds a HomeAdapter reference and exposes Facebook ad-event callbacks (error, load, click,
 * impression, media download), each with an empty body.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

class HomeAdapterAdListener {
    final HomeAdapter adapter;
    HomeAdapterAdListener(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    public void onError(Ad ad, AdError adError) {}

    public void onAdLoaded(Ad ad) {}

    public void onAdClicked(Ad ad) {}

    public void onLoggingImpression(Ad ad) {}

    public void onMediaDownloaded(Ad ad) {}
}
