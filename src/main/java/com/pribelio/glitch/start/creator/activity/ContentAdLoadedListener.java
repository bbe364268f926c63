/*
 * A callback holder tied to the studio activity: it keeps only the activity reference, and its
 * content-ad callback has an empty body.
 */
package com.pribelio.glitch.start.creator.activity;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

class ContentAdLoadedListener {
    final MyStudioActivity activity;

    ContentAdLoadedListener(MyStudioActivity myStudioActivity, NativeContentAdView contentAdView) {
        activity = myStudioActivity;
    }

    public void onContentAdLoaded(NativeContentAd contentAd) {
    }
}
