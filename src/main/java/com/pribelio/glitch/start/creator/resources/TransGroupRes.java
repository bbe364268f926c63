/*
 * Groups several TransRes variants behind a single list entry. The icon, selected icon, icon paths
 * and transition type it reports are those of the child chosen by setNowRes, so callers can use
 * the group like one TransRes. Until setNowRes has been called, the icon getters return null and
 * the type is NONE. equals is true when any child equals the argument.
 */
package com.pribelio.glitch.start.creator.resources;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoTransition.TransitionType;
import mobi.alriro.ffplayerlib.resource.TransRes;

import nobo.svideop.lib.resource.WBRes;

/**
 * 转场资源的组类
 */
public class TransGroupRes extends TransRes {

	/**
	 * Null until setNowRes is called; every delegating getter checks this field first.
	 */
	private TransRes nowRes;
	private List<TransRes> transResList;
	
	public TransGroupRes() {
		transResList = new ArrayList<TransRes>();
	}
	
	/**
	 * 增加子转场资源项
	 */
	public void addTransRes(TransRes transRes) {
		transResList.add(transRes);
	}
	
	/**
	 * 判断组中是否包含指定的转场资源
	 */
	@Override
	public boolean equals(Object o) {
		// Only TransRes arguments can match. The children are asked in list order, and the first
		// child whose equals returns true ends the search.
		if(o instanceof TransRes) { //TransRes对象
			for (TransRes transRes : transResList) {
				if(transRes.equals(o)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取子转场资源的个数
	 */
	public int getCount() {
		return transResList.size();
	}
	
	/**
	 * 获取转场资源的初始位图
	 */
	@Override
	public Bitmap getIconBitmap() {
		if(nowRes != null) {
			return nowRes.getIconBitmap();
		}
		return null;
	}

	/**
	 * 获取当前转场资源的图标路径
	 */
	@Override
	public String getIconFileName() {
		if(nowRes != null) {
			return nowRes.getIconFileName();
		}
		return null;
	}
	
	/**
	 * 获取当前转场资源
	 */
	public TransRes getNowRes() {
		return nowRes;
	}
	
	/**
	 * 根据索引值获取子转场资源
	 */
	public TransRes getTransRes(int position) {
		// Only positions at or past the end return null. A negative position reaches ArrayList.get
		// and throws.
		if(position < transResList.size()) {
			return transResList.get(position);
		}
		return null;
	}
	
	/**
	 * 获取转场资源的指定按钮的位图
	 */
	@Override
	public Bitmap getSelectedIcon() {
		if(nowRes != null) {
			return nowRes.getSelectedIcon();
		}
		return null;
	}
	
	/**
	 * 获取转场资源的指定按钮的路径
	 */
	@Override
	public String getSelectedIconPath() {
		if(nowRes != null) {
			return nowRes.getSelectedIconPath();
		}
		return null;
	}
	
	/**
	 * 获取转场类型
	 */
	@Override
	public TransitionType getVideoTransType() {
		if(nowRes != null) {
			return nowRes.getVideoTransType();
		}
		// With no current child, this reports NONE rather than null, so callers always get a type.
		return TransitionType.NONE;
	}
	
	/**
	 * 判断指定的转场资源的索引
	 */
	public int indexOf(TransRes transRes) {
		return transResList.indexOf(transRes);
	}
	
	/**
	 * 设置为指定的组子资源对象
	 */
	public void setNowRes(int position) {
		// There is no bounds check, so children must be added first. For example, setNowRes(0) on
		// an empty group throws IndexOutOfBoundsException.
		nowRes = transResList.get(position);
	}
}
