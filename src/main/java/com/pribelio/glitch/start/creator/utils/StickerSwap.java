/*
 * Keeps a single static list of sticker resources shared across the process.
 */
package com.pribelio.glitch.start.creator.utils;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

public class StickerSwap {
	public static List<ImgStickerRes> resList = new ArrayList<ImgStickerRes>();

}
