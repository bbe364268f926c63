package com.obmedex.proads.giphy.mementos;

/**
 * Kinds of GIF lists of the sticker panel: the GIFs kept from GIPHY searches.
 */
public enum GiphyType {
    GIPHY
}
