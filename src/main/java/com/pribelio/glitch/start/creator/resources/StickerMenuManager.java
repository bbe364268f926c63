/*
 * Builds the fixed, ordered list of sticker groups shown in the sticker menu. Each group pairs an
 * asset icon with a VideoStickerManager, which loads that group's stickers for one
 * StickerTypeEnum. getInstance creates one shared instance on its first call, using the Context
 * passed at that time; Contexts passed on later calls are ignored. getCount and getRes(int) expose
 * the groups by position in the order they were added. Lookups by name return null or false.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;

import com.pribelio.glitch.start.creator.type.StickerTypeEnum;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * 贴纸资源管理器
 */
public class StickerMenuManager implements WBManager {

	/**
	 * Stays null until the first getInstance call, which builds and keeps the instance.
	 */
	private static StickerMenuManager stickerManager;

	private List<StickerGroupRes> groupResList;

	/**
	 * The order of the add calls is the menu order, so getRes(0) is the GIPHY group and getRes(17)
	 * is TRAVEL, for 18 groups. Some names repeat ("group25" and "group6" each appear twice), but
	 * getRes(String) always returns null, so no lookup ever depends on names.
	 */
	private StickerMenuManager(Context context) {
		groupResList = new ArrayList<StickerGroupRes>();
		groupResList.add(initResItem(context, "group0", "stickers/img_giphy_icon.png", StickerTypeEnum.GIPHY));
		groupResList.add(initResItem(context, "group1", "stickers/img_diysticker_icon.png", StickerTypeEnum.DIY));
		groupResList.add(initResItem(context, "group22", "stickers/icon_group/img_icon_sticker01.png", StickerTypeEnum.EMOJI));//emoji
		groupResList.add(initResItem(context, "group31", "stickers/icon_group/icon_halloween_3.png", StickerTypeEnum.HALLOWEEN_3));
		groupResList.add(initResItem(context, "group6", "stickers/icon_group/ny_3.png", StickerTypeEnum.NY_3));
		groupResList.add(initResItem(context, "group11", "stickers/icon_group/20.png", StickerTypeEnum.RAINBOW));
		groupResList.add(initResItem(context, "group25", "stickers/icon_group/img_white_icon.png", StickerTypeEnum.WHITE));
		groupResList.add(initResItem(context, "group25", "stickers/icon_group/img_summer.png", StickerTypeEnum.SUMMER));
		groupResList.add(initResItem(context, "group27", "stickers/icon_group/img_cartoon_arrow.png", StickerTypeEnum.CARTOON_ARROW));
		groupResList.add(initResItem(context, "group28", "stickers/icon_group/img_hand_painted_stickers.png", StickerTypeEnum.HAND_PAINTED_STICKERS));
		groupResList.add(initResItem(context, "group29", "stickers/icon_group/img_linear_arrow.png", StickerTypeEnum.LINEAR_ARROW));
		groupResList.add(initResItem(context, "group23", "stickers/icon_group/img_cartoon.png", StickerTypeEnum.CARTOON));
		groupResList.add(initResItem(context, "group6", "stickers/icon_group/img_beach.png", StickerTypeEnum.BEACH));
		groupResList.add(initResItem(context, "group14", "stickers/gif_cmoji/icon/09.png", StickerTypeEnum.CMOJI_GIF));
		groupResList.add(initResItem(context, "group24", "stickers/icon_group/img_icon_gif03.png", StickerTypeEnum.FONT));
		groupResList.add(initResItem(context, "group15", "stickers/icon_group/img_loveday_icon.png", StickerTypeEnum.LOVEDAY_GIF));
		groupResList.add(initResItem(context, "group12", "stickers/social_icon/04.png", StickerTypeEnum.SOCIAL_ICON));
		groupResList.add(initResItem(context, "group13", "stickers/icon_group/img_travel_icon.png", StickerTypeEnum.TRAVEL));
	}

	public static StickerMenuManager getInstance(Context context) {
		if (stickerManager == null) {
			stickerManager = new StickerMenuManager(context);
		}
		return stickerManager;
	}

	/**
	 * @param name          名称
	 * @param iconFileName  icon的路径
	 * @param stickerType   贴纸类型
	 */
	private StickerGroupRes initResItem(Context context, String name, String iconFileName, StickerTypeEnum stickerType) {
		// The icon location type is ASSERT, which matches the "stickers/..." paths that
		// VideoStickerManager lists through context.getAssets().
		StickerGroupRes stickerRes = new StickerGroupRes();
		stickerRes.setContext(context);
		stickerRes.setName(name);
		stickerRes.setIconType(WBRes.LocationType.ASSERT);
		stickerRes.setIconFileName(iconFileName);
		// Building the manager here lists that type's asset folder right away. GIPHY and DIY match
		// no branch in the VideoStickerManager constructor, so their managers start out empty.
		stickerRes.setStickerManager(new VideoStickerManager(context, stickerType));
		return stickerRes;
	}

	@Override
	public int getCount() {
		return groupResList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		return groupResList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}
}
