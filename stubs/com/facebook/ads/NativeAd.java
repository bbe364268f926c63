package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's NativeAd. A type only: no Facebook ad is loaded here.
 */
public abstract class NativeAd implements Ad {
}
