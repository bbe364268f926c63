/*
 * Lists the kinds of background entry: image, tile, colour and blur.
 */
package com.pribelio.glitch.start.creator.resources;

public enum BgResType {
    IMAGE, TILE, COLOR, BLUR
}
