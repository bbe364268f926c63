package com.obmedex.proads.giphy.utils;

/**
 * True when GiphyActivity closed with a pick in GifSwap, false when it closed without one.
 */
public class WhetherShowGif {
    public static boolean ShowGif;
}
