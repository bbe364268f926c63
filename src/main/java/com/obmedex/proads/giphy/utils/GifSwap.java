package com.obmedex.proads.giphy.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;

/**
 * The GIF picked in GiphyActivity (one entry), for the screen that opened it.
 */
public class GifSwap {
    public static List<GifStickerRes> resList;
}
