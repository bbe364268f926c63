/*
 * Holds a lazily built, process-wide list of seven filter entries and answers WBManager's count
 * and lookups over it. The private constructor fills the list once in display order, so position 0
 * is the unfiltered entry, and getRes(String) and isRes scan that same list, so the name lookups
 * and the positions agree.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.FilterRes;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * 滤镜资源管理器: the colour filters of the filter bar, first the original picture. Each is a
 * FilterRes naming the GPU filter that a clip's VideoPartFilters applies, with its icon in assets.
 */
public class FilterItemMananger implements WBManager {

	/**
	 * Null until the first getInstance call; every FilterRes then keeps the context handed to that
	 * first call.
	 */
	private static FilterItemMananger filterItemMananger;

	private List<WBRes> resList;

	private FilterItemMananger(Context context) {
		resList = new ArrayList<>();
		resList.add(initResItem(context, "Original", "filter/icon/img_filter_original.png", GPUFilterType.NOFILTER));
		resList.add(initResItem(context, "Mono", "filter/icon/img_filter_mono.png", GPUFilterType.MONO));
		resList.add(initResItem(context, "Sepia", "filter/icon/img_filter_sepia.png", GPUFilterType.SEPIA));
		resList.add(initResItem(context, "Warm", "filter/icon/img_filter_warm.png", GPUFilterType.WARM));
		resList.add(initResItem(context, "Cool", "filter/icon/img_filter_cool.png", GPUFilterType.COOL));
		resList.add(initResItem(context, "Vivid", "filter/icon/img_filter_vivid.png", GPUFilterType.VIVID));
		resList.add(initResItem(context, "Fade", "filter/icon/img_filter_fade.png", GPUFilterType.FADE));
	}

	/**
	 * Built once; later calls ignore their context argument.
	 */
	public static FilterItemMananger getInstance(Context context) {
		if (filterItemMananger == null) {
			filterItemMananger = new FilterItemMananger(context);
		}
		return filterItemMananger;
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

	@Override
	public int getCount() {
		return resList.size();
	}

	@Override
	public WBRes getRes(int position) {
		// An out-of-range position throws IndexOutOfBoundsException from ArrayList.get rather than
		// returning null.
		return resList.get(position);
	}

	@Override
	public WBRes getRes(String name) {
		for (WBRes res : resList) {
			// Case-sensitive exact match on the display name, and the first hit wins; a null name
			// matches nothing, so the method returns null, e.g. getRes("mono") finds nothing while
			// getRes("Mono") gives the entry at position 1.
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
