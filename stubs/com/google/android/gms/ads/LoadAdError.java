package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError. Every load of this stand-in ends with NO_FILL:
 * there is no ad server on this host.
 */
public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }

    /** The error every load gets, delivered later through the main looper, never at once. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill: no ad server is reachable from this build");
    }
}
