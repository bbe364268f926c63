/*
 * Holds one video part's preset filter choice plus seven adjustment sliders on a 0..1000 scale,
 * where 500 is neutral, and turns them into a GPUImage filter group. The chained setters only
 * store values, so buildFilters must be called afterwards before getVideoFilter reflects them. The
 * memento methods snapshot and restore the same eight values, and restoring rebuilds the group, as
 * clone does.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoPartFiltersMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

public class VideoPartFilters implements ObjectOriginator {

	@Override
	public long getOriginatorMark() {
		// Every instance reports the same mark of 0.
		return 0;
	}

	@Override
	public VideoPartFiltersMemento createMemento() {
		// Only the eight settings are saved, not the built filter group; restoreFromMemento
		// rebuilds the group from them.
		VideoPartFiltersMemento memento=new VideoPartFiltersMemento();
		memento.setFilterType(filterType);
		memento.setSharpenProgress(sharpenProgress);
		memento.setBrightnessProgress(brightnessProgress);
		memento.setContrastProgress(contrastProgress);
		memento.setBalanceProgress(balanceProgress);
		memento.setExposureProgress(exposureProgress);
		memento.setSaturationProgress(saturationProgress);
		memento.setVignetteProgress(vignetteProgress);
		return memento;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		// Any other memento type is ignored and leaves the current settings and group unchanged.
		if(memento instanceof VideoPartFiltersMemento) {
			VideoPartFiltersMemento oMemento=(VideoPartFiltersMemento)memento;
			// buildFilters comes last in the chain so the group returned by getVideoFilter matches
			// the restored values.
			this.setFilterType(oMemento.getFilterType())
					.setBrightnessProgress(oMemento.getBrightnessProgress()).setSharpenProgress(oMemento.getSharpenProgress())
					.setContrastProgress(oMemento.getContrastProgress())
					.setBalanceProgress(oMemento.getBalanceProgress()).setExposureProgress(oMemento.getExposureProgress())
					.setSaturationProgress(oMemento.getSaturationProgress()).setVignetteProgress(oMemento.getVignetteProgress())
					.buildFilters();
		}
	}

	private GPUFilterType filterType = GPUFilterType.NOFILTER ;
	/**
	 * 500 is the neutral midpoint for every slider, and buildFilters adds no filter for a slider
	 * left at 500; range maps 0 to the low end and 1000 to the high end.
	 */
	private int sharpenProgress = 500;
	private int brightnessProgress = 500;
	private int contrastProgress = 500;
	private int balanceProgress = 500;
	private int exposureProgress = 500;
	private int saturationProgress = 500;
	private int vignetteProgress = 500;


	public VideoPartFilters setFilterType(GPUFilterType filterType) {
		this.filterType = filterType;
		return this;
	}
	public GPUFilterType getFilterType(){
		return this.filterType ;
	}

	public VideoPartFilters setSharpenProgress(int sharpenProgress) {
		this.sharpenProgress = sharpenProgress;
		return this;
	}
	public int getSharpenProgress(){
		return this.sharpenProgress ;
	}

	public VideoPartFilters setBrightnessProgress(int brightnessProgress) {
		this.brightnessProgress = brightnessProgress;
		return this;
	}
	public int getBrightnessProgress(){
		return this.brightnessProgress ;
	}

	public VideoPartFilters setContrastProgress(int contrastProgress) {
		this.contrastProgress = contrastProgress;
		return this;
	}
	public int getContrastProgress(){
		return this.contrastProgress ;
	}


	public VideoPartFilters setBalanceProgress(int balanceProgress) {
		this.balanceProgress = balanceProgress;
		return this;
	}
	public int getBalanceProgress(){
		return this.balanceProgress ;
	}

	public VideoPartFilters setExposureProgress(int exposureProgress) {
		this.exposureProgress = exposureProgress;
		return this;
	}
	public int getExposureProgress(){
		return this.exposureProgress ;
	}
	
	public VideoPartFilters setSaturationProgress(int saturationProgress) {
		this.saturationProgress = saturationProgress;
		return this;
	}
	public int getSaturationProgress(){
		return this.saturationProgress ;
	}

	public VideoPartFilters setVignetteProgress(int vignetteProgress) {
		this.vignetteProgress = vignetteProgress;
		return this;
	}
	public int getVignetteProgress(){
		return this.vignetteProgress ;
	}


	public VideoPartFilters(){

	}

	/**
	 * Stays null until buildFilters runs, and is set back to null whenever no setting differs from
	 * neutral.
	 */
	private GPUImageFilterGroup filterGroup ;

	public GPUImageFilterGroup getVideoFilter(){
		return this.filterGroup ;
	}

	public void buildFilters(){

		 // This local shadows the field, which is assigned only at the end, so a rebuild swaps in
		 // the finished group in one step.
		 GPUImageFilterGroup	filterGroup = new GPUImageFilterGroup();

		// The preset filter is added first, so the slider adjustments are applied on top of its
		// output.
		if(filterType!= GPUFilterType.NOFILTER) {
			filterGroup.addFilter(GPUFilterFactory.createFilterForType(AppContextHolder.context, filterType));
		}

		if(brightnessProgress !=500) {
			// Brightness 750 maps to 0.4 * 750 / 1000 - 0.2 = 0.1, and 500 would map to 0.
			filterGroup.addFilter(new GPUImageBrightnessFilter(range(brightnessProgress, -0.2f, 0.2f)));
		}

		if(contrastProgress !=500) {
			// Contrast spans 0.5 to 1.5, so 500 maps to 1.0 and 250 maps to 0.75.
			filterGroup.addFilter(new GPUImageContrastFilter(range(contrastProgress, 0.5f, 1.5f)));
		}
		if(saturationProgress !=500) {
			filterGroup.addFilter(new GPUImageSaturationFilter(range(saturationProgress, 0.0f, 2.0f)));
		}
		if(exposureProgress !=500) {
			filterGroup.addFilter(new GPUImageExposureFilter(range(exposureProgress, -1.0f, 1.0f)));
		}
		if(balanceProgress !=500) {
			// White balance spans 4000 to 8000, so 500 maps to 6000 and 1000 maps to 8000.
			filterGroup.addFilter(new GPUImageWhiteBalanceFilter(range(balanceProgress, 4000.0f, 8000.0f)));
		}
		if(sharpenProgress !=500) {
			// Sharpen 250 maps to 8 * 0.25 - 4 = -2.0, which is a softening value.
			filterGroup.addFilter(new GPUImageSharpenFilter(range(sharpenProgress, -4.0f, 4.0f)));
		}
		if(vignetteProgress !=500) {
			// Above 500 a dark vignette is used with the mirrored value, so 800 becomes 200 and
			// maps to 0.2, and 1000 maps to 0; below 500 a white vignette is used, so 0 maps to
			// 0.3 and 250 maps to 0.4125.
			if(vignetteProgress >500) {
				filterGroup.addFilter(new GPUImageVignetteFilter(range(1000 - vignetteProgress, 0f, 1.0f)));
			}else{
				filterGroup.addFilter(new GPUImageVignetteWhiteFilter(range(vignetteProgress, 0.3f, 0.75f)));

			}
		}

		// An empty group is published as null, which tells callers that no filtering is needed.
		this.filterGroup=filterGroup.getFilters().size()>0?filterGroup:null;

	}

	@Override
	public VideoPartFilters clone(){
		// The copy gets its own filter objects from its own buildFilters call instead of sharing
		// this instance's group.
		VideoPartFilters newFilters=new VideoPartFilters();
		newFilters.setBrightnessProgress(this.brightnessProgress);
		newFilters.setVignetteProgress(vignetteProgress);
		newFilters.setExposureProgress(exposureProgress);
		newFilters.setSaturationProgress(saturationProgress);
		newFilters.setBalanceProgress(balanceProgress);
		newFilters.setContrastProgress(contrastProgress);
		newFilters.setSharpenProgress(sharpenProgress);
		newFilters.setFilterType(filterType);

		newFilters.buildFilters();
		return newFilters;
	}

	/**
	 * A linear map with no clamping: 0 gives start, 1000 gives end, and values outside 0..1000
	 * extrapolate past either end.
	 */
	protected float range(final int percentage, final float start, final float end) {
		return (end - start) * percentage / 1000.0f + start;
	}

}
