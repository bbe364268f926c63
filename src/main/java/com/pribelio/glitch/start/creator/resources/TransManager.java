/*
 * Builds the fixed, ordered list of transition choices. It holds single TransRes items plus three
 * TransGroupRes groups (gradient, wipe, slide), each with its first child preselected. The last
 * five items carry the buy name "trans" and a purchase material created by BuyMaterialManager; the
 * others get neither. getInstance creates one shared instance lazily with the first Context it
 * receives. getCount, getRes(int) and contains work on the top-level list, and name lookups are
 * not supported.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoTransition.TransitionType;
import mobi.alriro.ffplayerlib.resource.TransRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.buy.BuyMaterialManager;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * 转场资源管理器
 */
public class TransManager implements WBManager {

	/**
	 * Null until the first getInstance call.
	 */
	private static TransManager transManager;

	private List<TransRes> transResList;

	private TransManager(Context context) {
		// The resulting order is None 0, fade 1, gradient group 2, wipe group 3, slide group 4,
		// rotate scale 5, cross zoom 6, mosaic 7, tran2 8, tran3 9, so getCount() is 10.
		transResList = new ArrayList<TransRes>();

		/* 无转场 */
		transResList.add(initResItem(context, "None", "trans/icon/img_transition_none.png", "trans/icon/img_transition_none_pressed.png", TransitionType.NONE));
		/* 淡入淡出 */
		transResList.add(initResItem(context, "fade", "trans/icon/img_transition_blend.png", "trans/icon/img_transition_blend_pressed.png", TransitionType.FADE));
		/* 渐变组 */
		TransGroupRes gradientGroupRes= new TransGroupRes();
		gradientGroupRes.addTransRes(initResItem(context, "Black", "trans/icon/img_transition_gradient_black.png", "trans/icon/img_transition_gradient_black_pressed.png", TransitionType.GRADIENT_BLACK));
		gradientGroupRes.addTransRes(initResItem(context, "White", "trans/icon/img_transition_gradient_white.png", "trans/icon/img_transition_gradient_white_pressed.png", TransitionType.GRADIENT_WHITE));
		// This must follow the addTransRes calls because setNowRes indexes the child list and
		// would throw on an empty group. Without it, the group would show null icons and report
		// NONE.
		gradientGroupRes.setNowRes(0);
		transResList.add(gradientGroupRes);
		
		/* WIPE组 */
		TransGroupRes wipeGroupRes= new TransGroupRes();
		wipeGroupRes.addTransRes(initResItem(context, "Pull down", "trans/icon/img_transition_pull_down.png", "trans/icon/img_transition_pull_down_pressed.png", TransitionType.WIPE_DOWN));
		wipeGroupRes.addTransRes(initResItem(context, "Pull left", "trans/icon/img_transition_pull_right.png", "trans/icon/img_transition_pull_right_pressed.png", TransitionType.WIPE_LEFT));
		wipeGroupRes.addTransRes(initResItem(context, "Pull right", "trans/icon/img_transition_pull_left.png", "trans/icon/img_transition_pull_left_pressed.png", TransitionType.WIPE_RIGHT));
		wipeGroupRes.addTransRes(initResItem(context, "Pull up", "trans/icon/img_transition_pull_up.png","trans/icon/img_transition_pull_up_pressed.png", TransitionType.WIPE_UP));
		// Same reason as for the gradient group: the first child, "Pull down", becomes the shown
		// variant.
		wipeGroupRes.setNowRes(0);
		transResList.add(wipeGroupRes);
		
		/* SLIDE组 */
		TransGroupRes slideGroupRes= new TransGroupRes();
		slideGroupRes.addTransRes(initResItem(context, "Slide down", "trans/icon/img_transition_slide_down.png", "trans/icon/img_transition_slide_down_pressed.png", TransitionType.SLIDE_DOWN));
		slideGroupRes.addTransRes(initResItem(context, "Slide left", "trans/icon/img_transition_slide_left.png", "trans/icon/img_transition_slide_left_pressed.png", TransitionType.SLIDE_LEFT));
		slideGroupRes.addTransRes(initResItem(context, "Slide right", "trans/icon/img_transition_slide_right.png", "trans/icon/img_transition_slide_right_pressed.png", TransitionType.SLIDE_RIGHT));
		slideGroupRes.addTransRes(initResItem(context, "Slide up", "trans/icon/img_transition_slide_up.png","trans/icon/img_transition_slide_up_pressed.png", TransitionType.SLIDE_UP));
		// "Slide down" becomes the shown variant of the slide group.
		slideGroupRes.setNowRes(0);
		transResList.add(slideGroupRes);

		/* rotation zoom */
		transResList.add(initResItem(context, "rotate scall", "trans/icon/img_transition_01.png", "trans/icon/img_transition_01_pressed.png", TransitionType.ROTATE_SCALE, "trans"));
		/* cross zoom */
		transResList.add(initResItem(context, "cross zoom", "trans/icon/img_transition_02.png", "trans/icon/img_transition_02_pressed.png", TransitionType.CROSS_ZOOM, "trans"));
		/* mosaic */
		transResList.add(initResItem(context, "mosaic", "trans/icon/img_transition_03.png", "trans/icon/img_transition_03_pressed.png", TransitionType.MOSAIC, "trans"));

		// These two and the three items above use the six-argument builder, so only they get a buy
		// name and a purchase material.
		transResList.add(initResItem(context, "tran2", "trans/icon/img_tran02.png", "trans/icon/img_tran02_pressed.png", TransitionType.DIRECTION_ALWARP, "trans"));
		transResList.add(initResItem(context, "tran3", "trans/icon/img_tran03.png", "trans/icon/img_tran03_pressed.png", TransitionType.COLOUR_DISTANCE, "trans"));


	}

	public static TransManager getInstance(Context context) {
		if (transManager == null) {
			transManager = new TransManager(context);
		}
		return transManager;
	}

	/**
	 * @param name  名称
	 * @param iconFileName 位图的路径
	 * @param transType    转场类型
	 */
	private TransRes initResItem(Context context, String name, String iconFileName, String selectedIconPath, TransitionType transType) {
		// Used for free items: icon and pressed-icon paths are asset paths plus a transition type,
		// and no buy name or material is set here.
		TransRes transRes = new TransRes();
		transRes.setContext(context);
		transRes.setName(name);
		transRes.setIconType(WBRes.LocationType.ASSERT);
		transRes.setIconFileName(iconFileName);
		transRes.setSelectedIconPath(selectedIconPath);
		transRes.setVideoTransType(transType);
		return transRes;
	}

	/**
	 * Same as the five-argument builder, but it also sets buyName and a BuyMaterial that
	 * BuyMaterialManager creates from that name. Every call site passes "trans".
	 */
	private TransRes initResItem(Context context, String name, String iconFileName, String selectedIconPath, TransitionType transType, String buyName) {
		TransRes transRes = new TransRes();
		transRes.setContext(context);
		transRes.setName(name);
		transRes.setIconType(WBRes.LocationType.ASSERT);
		transRes.setIconFileName(iconFileName);
		transRes.setSelectedIconPath(selectedIconPath);
		transRes.setVideoTransType(transType);
		transRes.setBuyName(buyName);
		transRes.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyName));

		return transRes;
	}

	/**
	 * 判断是否包含指定的转场资源
	 * @param transRes 转场资源
	 * @return 是否
	 */
	public boolean contains(WBRes transRes) {
		// ArrayList.contains compares the argument with the top-level entries using the argument's
		// own equals. A child inside a group therefore counts only if its own equals matches the
		// group, not through TransGroupRes.equals.
		return transResList.contains(transRes);
	}

	@Override
	public int getCount() {
		return transResList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
		return transResList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		// Returns null for every name.
		return null;
	}

	@Override
	public boolean isRes(String name) {
		return false;
	}

}
