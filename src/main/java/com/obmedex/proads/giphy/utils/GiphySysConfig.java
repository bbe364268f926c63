package com.obmedex.proads.giphy.utils;

/**
 * Set by the application at start for right-to-left languages.
 */
public class GiphySysConfig {
    public static boolean isArabic;
}
