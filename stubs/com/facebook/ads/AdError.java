package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError. A type only: no Facebook ad is loaded here.
 */
public class AdError {
}
