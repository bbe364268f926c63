package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' NativeContentAd. A type only: no native ad is ever loaded here.
 */
public abstract class NativeContentAd {
}
