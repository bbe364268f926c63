package com.pribelio.glitch.start.creator.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * 特效资源管理器: the glitch effects of the effect panel, each a FilterRes naming the GPU effect
 * that FilterPartHandler builds a part for, with its icon in assets.
 */
public class EffectItemMananger implements WBManager {

	private static EffectItemMananger effectItemMananger;

	private List<WBRes> resList;

	private EffectItemMananger(Context context) {
		resList = new ArrayList<>();
		resList.add(initResItem(context, "Shake", "effect/icon/img_effect_shake.png", GPUFilterType.VIDEO_BIG1));
		resList.add(initResItem(context, "Zoom", "effect/icon/img_effect_zoom.png", GPUFilterType.VIDEO_BIG2));
		resList.add(initResItem(context, "Invert", "effect/icon/img_effect_invert.png", GPUFilterType.VIDEO_INVERT));
		resList.add(initResItem(context, "Flash", "effect/icon/img_effect_flash.png", GPUFilterType.INVERT_FLASH));
		resList.add(initResItem(context, "Lightning", "effect/icon/img_effect_lightning.png", GPUFilterType.LIGHTNING));
		resList.add(initResItem(context, "Spotlight", "effect/icon/img_effect_spotlight.png", GPUFilterType.SPOTLIGHT));
		resList.add(initResItem(context, "Bulge", "effect/icon/img_effect_bulge.png", GPUFilterType.VIDEO_BULGE));
		resList.add(initResItem(context, "Swirl", "effect/icon/img_effect_swirl.png", GPUFilterType.VIDEO_SWIRL));
	}

	/**
	 * Built once; later calls ignore their context argument.
	 */
	public static EffectItemMananger getInstance(Context context) {
		if (effectItemMananger == null) {
			effectItemMananger = new EffectItemMananger(context);
		}
		return effectItemMananger;
	}

	private FilterRes initResItem(Context context, String name, String iconFileName, GPUFilterType type) {
		FilterRes res = new FilterRes();
		res.setContext(context);
		res.setName(name);
		res.setIconType(WBRes.LocationType.ASSERT);
		res.setIconFileName(iconFileName);
		res.setGpuFilterType(type);
		return res;
	}

	public boolean contains(WBRes res) {
		return resList.contains(res);
	}

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		for (WBRes res : resList) {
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
