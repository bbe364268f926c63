package com.obmedex.proads.giphy.utils;

/**
 * The GIF search service: its API key (set by the application) and its address, which a setting
 * may point elsewhere.
 */
public class GiphyUrlKey {
    public static String key = "";
    public static String url = "https://api.giphy.com/v1/";
}
