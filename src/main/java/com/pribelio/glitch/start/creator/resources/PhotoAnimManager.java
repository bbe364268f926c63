/*
 * Builds, once and on the first getInstance call, two lists filled side by side: the icon entries
 * and the builder class behind each, so one position means the same animation in both. WBManager
 * callers read entries by position or by enum name, and getIndexOf maps a builder class back to
 * its position.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.videoanims.LeftTopTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.LeftTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightBottomTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.RightTranAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder;
import mobi.alriro.ffplayerlib.videoanims.ZoomMinAnimBuilder;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * 图片动画管理器: the motions of a photo clip, first "none". Each entry is named after its
 * VideoAnimBuilderType, so VideoAnimBuilder.CreateAnimBuilderByType(valueOf(name)) builds it.
 */
public class PhotoAnimManager implements WBManager {

	private static PhotoAnimManager photoAnimManager;

	/**
	 * Initialised at declaration, so both lists exist before the constructor body calls
	 * initResItem.
	 */
	private List<VideoAnimRes> resList = new ArrayList<>();
	/** The builder class of each entry, in the same order; null for "none". */
	private List<Class<?>> builderClasses = new ArrayList<>();

	private PhotoAnimManager(Context context) {
		// NONE has no builder, so index 0 of builderClasses holds null.
		initResItem(context, VideoAnimBuilderType.NONE, "photoanim/img_anim_none.png", null);
		initResItem(context, VideoAnimBuilderType.LEFT, "photoanim/img_anim_left.png", LeftTranAnimBuilder.class);
		initResItem(context, VideoAnimBuilderType.RIGHT, "photoanim/img_anim_right.png", RightTranAnimBuilder.class);
		initResItem(context, VideoAnimBuilderType.LEFT_TOP, "photoanim/img_anim_left_top.png", LeftTopTranAnimBuilder.class);
		initResItem(context, VideoAnimBuilderType.RIGHT_BOTTOM, "photoanim/img_anim_right_bottom.png", RightBottomTranAnimBuilder.class);
		initResItem(context, VideoAnimBuilderType.ZOOM_BIG, "photoanim/img_anim_zoom_big.png", ZoomBigAnimBuilder.class);
		initResItem(context, VideoAnimBuilderType.ZOOM_MIN, "photoanim/img_anim_zoom_min.png", ZoomMinAnimBuilder.class);
	}

	/**
	 * Built once; later calls ignore their context argument.
	 */
	public static PhotoAnimManager getInstance(Context context) {
		if (photoAnimManager == null) {
			photoAnimManager = new PhotoAnimManager(context);
		}
		return photoAnimManager;
	}

	private void initResItem(Context context, VideoAnimBuilderType type, String iconFileName, Class<?> builderClass) {
		VideoAnimRes res = new VideoAnimRes();
		res.setContext(context);
		// Names are the enum constant names, e.g. ZOOM_BIG gives "ZOOM_BIG", which getRes(String)
		// later matches exactly.
		res.setName(type.name());
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		// Both adds must stay together: skipping either would shift every later index and pair an
		// icon with the wrong builder.
		resList.add(res);
		builderClasses.add(builderClass);
	}

	/**
	 * The position of the entry whose animation is built by builderClass, or -1.
	 */
	public int getIndexOf(Class<?> builderClass) {
		// indexOf compares with equals, which for Class is identity; RightTranAnimBuilder.class
		// gives 2, a class not listed gives -1, and null gives 0 because the NONE entry stores
		// null.
		return builderClasses.indexOf(builderClass);
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..6 instead of returning null.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		for (VideoAnimRes res : resList) {
			// First exact, case-sensitive match wins; no match or a null name returns null.
			if (res.getName().equals(name)) {
				return res;
			}
		}
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return getRes(name) != null;
	}
}
