package com.pribelio.glitch.start.creator.resources;

import nobo.svideop.lib.resource.WBRes;

/**
 * 贴纸组: one tab of the sticker menu, its icon and the manager of the stickers it holds.
 */
public class StickerGroupRes extends WBRes {
	private VideoStickerManager stickerManager;

	public VideoStickerManager getStickerManager() {
		return stickerManager;
	}

	public void setStickerManager(VideoStickerManager stickerManager) {
		this.stickerManager = stickerManager;
	}
}
