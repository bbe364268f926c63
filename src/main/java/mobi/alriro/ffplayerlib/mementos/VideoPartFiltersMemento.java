/*
 * Saves a video part's adjustment state as one filter type and seven independent int progress
 * values, each with a plain getter and setter. Values are stored as given, with no range check. A
 * progress that was never set reads back as 0 and an unset filter type as null.
 */
package mobi.alriro.ffplayerlib.mementos;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

/**
 * Saved adjustment settings of a video part: its filter and the seven progress values.
 */
public class VideoPartFiltersMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;
	/**
	 * The enum is serialised by constant name, so a draft holding a constant that no longer exists
	 * cannot be read back.
	 */
	private GPUFilterType filterType;
	/**
	 * The seven values share no scale in this class; each is whatever its caller set.
	 */
	private int sharpenProgress;
	private int brightnessProgress;
	private int contrastProgress;
	private int balanceProgress;
	private int exposureProgress;
	private int saturationProgress;
	private int vignetteProgress;

	public GPUFilterType getFilterType() {
		return filterType;
	}
	public void setFilterType(GPUFilterType filterType) {
		this.filterType = filterType;
	}
	public int getSharpenProgress() {
		return sharpenProgress;
	}
	public void setSharpenProgress(int sharpenProgress) {
		this.sharpenProgress = sharpenProgress;
	}
	public int getBrightnessProgress() {
		return brightnessProgress;
	}
	public void setBrightnessProgress(int brightnessProgress) {
		this.brightnessProgress = brightnessProgress;
	}
	public int getContrastProgress() {
		return contrastProgress;
	}
	public void setContrastProgress(int contrastProgress) {
		this.contrastProgress = contrastProgress;
	}
	public int getBalanceProgress() {
		return balanceProgress;
	}
	public void setBalanceProgress(int balanceProgress) {
		this.balanceProgress = balanceProgress;
	}
	public int getExposureProgress() {
		return exposureProgress;
	}
	public void setExposureProgress(int exposureProgress) {
		this.exposureProgress = exposureProgress;
	}
	public int getSaturationProgress() {
		return saturationProgress;
	}
	public void setSaturationProgress(int saturationProgress) {
		this.saturationProgress = saturationProgress;
	}
	public int getVignetteProgress() {
		return vignetteProgress;
	}
	public void setVignetteProgress(int vignetteProgress) {
		this.vignetteProgress = vignetteProgress;
	}
}
