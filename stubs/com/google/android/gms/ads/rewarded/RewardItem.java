package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem: what a watched rewarded ad grants. A type only here.
 */
public interface RewardItem {
}
