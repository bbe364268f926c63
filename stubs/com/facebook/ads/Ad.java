package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad. A type only: no Facebook ad is loaded here.
 */
public interface Ad {
}
