/*
 * Keeps the project's filter parts from overlapping when one is inserted, and on each playback
 * time picks the part that covers it and supplies a GPU filter for it. changeFilterPart and
 * createFilterPart change the parts through VideoProject, while playTime reads them by index.
 * Between calls the handler keeps the last filter type, the current part and the current GPU
 * filter; playTime compares against these to decide whether to build a new filter and tell the
 * listener. Canvas height and the two touch scales are stored by setters and passed to the filters
 * of a filter group on every playTime call.
 */
package mobi.alriro.ffplayerlib.part;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.warp.BulgeFilterPart;
import mobi.alriro.ffplayerlib.warp.SwirlFilterPart;
import mobi.alriro.ffplayerlib.warp.KeyframeFilterPart;
import mobi.alriro.ffplayerlib.core.MultipleFilterPart;
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.VideoProject;

import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.effect.BgVideoScaleChangeListener;
import nobo.svideop.lib.filter.gpu.effect.FilterHeightChangeListener;
import nobo.svideop.lib.filter.gpu.effect.FilterTimeChangeListener;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterPartHandler {
	private long nowPlayTime = 0;
	private VideoProject videoProject;

	/**
	 * The list taken from the project at construction; only destroy reads it.
	 */
	private List<FilterPart> filterParts;

	/**
	 * Type chosen by the last playTime call, used as the baseline for detecting a change on the
	 * next call.
	 */
	private GPUFilterType filterType = GPUFilterType.NOFILTER;

	private GPUImageFilter nowFilter;

	private FilterHandlerListener filterHandlerListener;

	private Context context;

	private FilterPart nowFilterPart;
	private float xScaleTouchFilter = 1.0f;
	private float yScaleTouchFilter = 1.0f;
	private float canvasHeight;

	public FilterPartHandler(VideoProject videoProject, Context context) {
		this.videoProject = videoProject;

		this.filterParts = videoProject.getFilterParts();
		this.context = context;

	}

	/**
	 * Inserts part and trims, removes or splits every other part it overlaps, so the inclusive
	 * ranges no longer intersect; null returns null and leaves the project unchanged.
	 */
	public FilterPart changeFilterPart(FilterPart part) {

		if (part == null) {
			return null;
		}
		// Taken out first so the loop never compares the part with itself; it is added back at the
		// end.
		videoProject.removeFilterPart(part);

		// Holds part and any new tail pieces; they are added only after the loop, because the
		// iterator may change the list only through it.remove.
		List<FilterPart> ps = new ArrayList<FilterPart>();

		ps.add(part);

		Iterator<FilterPart> it = videoProject.getFilterParts().iterator();
		while (it.hasNext()) {
			FilterPart p = it.next();

			// Saved before setEndTime can shorten p, because a split tail needs p's old end.
			long pEnd = p.getEndTime();

			// p starts inside part: it is removed if it also ends inside, otherwise it keeps what
			// lies after part, for example part 1000 to 2000 and p 1500 to 3000 leave p at 2001 to
			// 3000.
			if (part.contains(p.getStartTime())) {
				if (part.getEndTime() >= p.getEndTime()) {
					it.remove();
				} else {
					p.setStartTime(part.getEndTime() + 1);
				}
			} else if (part.contains(p.getEndTime())) {

				// p ends inside part: if it starts earlier it keeps its head, for example p 500 to
				// 1500 becomes 500 to 999; otherwise it is covered and removed.
				if (part.getStartTime() > p.getStartTime()) {
					p.setEndTime(part.getStartTime() - 1);
				} else {
					it.remove();
				}
			} else if (p.contains(part.getStartTime())
					&& p.contains(part.getEndTime())) {

				// part lies inside p; a bound within 100 of p's matching bound counts as the same,
				// for example p 0 to 5000 and part 50 to 3000 leave p at 3001 to 5000 and drop 0
				// to 49.
				if (Math.abs(part.getStartTime() - p.getStartTime()) < 100
						&& Math.abs(part.getEndTime() - p.getEndTime()) < 100) {
					it.remove();
				} else if (Math.abs(part.getStartTime() - p.getStartTime()) < 100) {
					p.setStartTime(part.getEndTime() + 1);
				} else if (Math.abs(part.getEndTime() - p.getEndTime()) < 100) {
					p.setEndTime(part.getStartTime() - 1);
				} else {
					// Split case: p 0 to 5000 and part 2000 to 3000 give p 0 to 1999 plus a new
					// plain FilterPart 3001 to 5000 of p's type, whatever class p has.
					p.setEndTime(part.getStartTime() - 1);
					FilterPart tailP = new FilterPart(p.getFilterType(),
							part.getEndTime() + 1, pEnd);
					ps.add(tailP);
				}

			}

		}

		for (FilterPart f : ps) {
			videoProject.addFilterPart(f);
		}
		return part;
	}

	/**
	 * Picks the part class by filter type; the pattern types get a MultipleFilterPart with a fixed
	 * list of items, each a filter type and a long value.
	 */
	public FilterPart createFilterPart(GPUFilterType filterType, long startTime,
			long endTime) {
		FilterPart filterPart = null;
		if (filterType == GPUFilterType.VIDEO_BIG1) {
			MultipleFilterPart multipleFilterPart = new MultipleFilterPart(
					filterType, startTime, endTime);
			multipleFilterPart.addFilterItem(GPUFilterType.VIDEO_BIG1, 120L);
			multipleFilterPart.addFilterItem(GPUFilterType.NOFILTER, 50L);
			multipleFilterPart.addFilterItem(GPUFilterType.VIDEO_BIG1_1, 120L);
			multipleFilterPart.addFilterItem(GPUFilterType.NOFILTER, 400L);
			filterPart = multipleFilterPart;
		} else if (filterType == GPUFilterType.VIDEO_BIG2) {
			MultipleFilterPart multipleFilterPart = new MultipleFilterPart(
					filterType, startTime, endTime);
			filterPart = multipleFilterPart;
			multipleFilterPart.addFilterItem(filterType, 180L);
			multipleFilterPart.addFilterItem(GPUFilterType.NOFILTER, 300L);
		} else if (filterType == GPUFilterType.VIDEO_INVERT) {
			MultipleFilterPart multipleFilterPart = new MultipleFilterPart(
					filterType, startTime, endTime);
			multipleFilterPart.addFilterItem(filterType, 120L);
			multipleFilterPart.addFilterItem(GPUFilterType.NOFILTER, 120L);
			filterPart = multipleFilterPart;
		} else if (filterType == GPUFilterType.SPOTLIGHT) {
			SpotlightFilterPart spotlightFilterPart = new SpotlightFilterPart(
					filterType, startTime, endTime, videoProject);
			filterPart = spotlightFilterPart;
			// The spotlight part is the only one given the project, and its interval is set to
			// 200.
			spotlightFilterPart.setIntervalTime(200L);
		} else if (filterType == GPUFilterType.INVERT_FLASH) {
			MultipleFilterPart multipleFilterPart = new MultipleFilterPart(
					filterType, startTime, endTime);
			multipleFilterPart.addFilterItem(filterType, 120L);
			multipleFilterPart.addFilterItem(GPUFilterType.NOFILTER, 100L);
			filterPart = multipleFilterPart;
		} else if (filterType == GPUFilterType.LIGHTNING) {
			MultipleFilterPart multipleFilterPart = new MultipleFilterPart(
					filterType, startTime, endTime);
			filterPart = multipleFilterPart;
			multipleFilterPart.addFilterItem(filterType, 1000L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_2, 30L);
			multipleFilterPart.addFilterItem(filterType, 100L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_2, 30L);
			multipleFilterPart.addFilterItem(filterType, 600L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_1, 30L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_2, 30L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_3, 30L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_1, 60L);
			multipleFilterPart.addFilterItem(filterType, 700L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_3, 30L);
			multipleFilterPart.addFilterItem(GPUFilterType.LIGHTNING_2, 30L);
			multipleFilterPart.addFilterItem(filterType, 100L);
		} else if (filterType == GPUFilterType.VIDEO_BULGE) {
			filterPart = new BulgeFilterPart(filterType, startTime, endTime);
		} else if (filterType == GPUFilterType.VIDEO_SWIRL) {
			filterPart = new SwirlFilterPart(filterType, startTime, endTime);
		} else {
			filterPart = new FilterPart(filterType, startTime, endTime);
		}
		// Added as it is; trimming of overlaps happens only in changeFilterPart.
		videoProject.addFilterPart(filterPart);
		return filterPart;
	}

	/**
	 * Frees resources held by spotlight parts; other part types hold nothing to release here.
	 */
	public void destroy() {
		for (FilterPart filterPart : filterParts) {
			if (filterPart instanceof SpotlightFilterPart) {

				((SpotlightFilterPart) filterPart).releaseResources();
			}
		}
	}

	public GPUImageFilter getNowFilter() {
		return nowFilter;
	}


	public FilterPart getNowFilterPart() {
		return nowFilterPart;
	}

	/**
	 * Finds the part covering nowPlayTime, updates time and size values on the current filter, and
	 * builds a new filter only when the type or the spotlight part changes.
	 */
	public void playTime(long nowPlayTime) {

		this.nowPlayTime = nowPlayTime;

		GPUFilterType lastFilterType = filterType;

		boolean emptyFilter = true;
		// only the first matching part is compared with the current spotlight part
		boolean firstMatch = true;
		boolean changeSpotlight = false;
		// Every part is checked, and each match overwrites nowFilterPart and filterType, so the
		// last matching part by index wins.
		for (int i = 0; i < videoProject.getFilterPartCount(); i++) {
			FilterPart p = videoProject.getFilterPart(i);
			if (p.contains(this.nowPlayTime)) {
				// With one match, changeSpotlight is true when the previous part was a
				// SpotlightFilterPart other than the match; each later match sets it again, and
				// the value from the last match is kept.
				if (firstMatch && nowFilterPart instanceof SpotlightFilterPart) {
					changeSpotlight = nowFilterPart != p;
					firstMatch = false;
				} else {
					changeSpotlight = false;
				}
				nowFilterPart = p;
				nowFilterPart.setPlayTime(nowPlayTime);
				filterType = p.getFilterType();
				emptyFilter = false;
			}
		}

		// With no covering part the type falls back to NOFILTER, so leaving a span counts as a
		// type change.
		if (emptyFilter) {
			filterType = GPUFilterType.NOFILTER;
			nowFilterPart = null;
		}

		//更新时间
		if (nowFilter != null) {
			// Runs before the change check below, so a filter built on this call first gets these
			// values on the next call, and only a GPUImageFilterGroup's filters get them.
			if (nowFilter instanceof GPUImageFilterGroup) {
				for (GPUImageFilter filter : ((GPUImageFilterGroup) nowFilter)
						.getFilters()) {
					// Time is given relative to the part's start, for example play time 7500 in a
					// part starting at 5000 gives 2500.
					if (filter instanceof FilterTimeChangeListener && nowFilterPart != null) {
						((FilterTimeChangeListener) filter).setTime(nowPlayTime - nowFilterPart.startTime);
					}
					if (filter instanceof FilterHeightChangeListener) {
						((FilterHeightChangeListener) filter)
								.setHeight(canvasHeight);
					}
					if (filter instanceof BgVideoScaleChangeListener) {
						BgVideoScaleChangeListener scaleChangeListener = (BgVideoScaleChangeListener) filter;
						scaleChangeListener.onXScale(xScaleTouchFilter);
						scaleChangeListener.onYScale(yScaleTouchFilter);
					}
				}
			}
		}
		// A run of parts with the same type keeps the same filter object; only a type change or a
		// spotlight switch builds a new one.
		if (changeSpotlight || filterType != lastFilterType) {

			// Spotlight and keyframe parts supply their own filter; every other type gets a new
			// filter from the factory.
			if (nowFilterPart instanceof SpotlightFilterPart) {
				nowFilter = ((SpotlightFilterPart) nowFilterPart).getFilter();
			} else if (nowFilterPart instanceof KeyframeFilterPart) {
				nowFilter = ((KeyframeFilterPart) nowFilterPart).getFilter();
			} else {
				nowFilter = GPUFilterFactory.createFilterForType(context,
						filterType);
			}

			if (filterHandlerListener != null) {
				filterHandlerListener.onChangeFilter(nowFilter);
			}
		}
	}

	public void setCanvasHeight(float canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public void setFilterHandlerListener(FilterHandlerListener filterHandlerListener) {
		this.filterHandlerListener = filterHandlerListener;
	}

	/**
	 * Changes the baseline for the next playTime, so setting it to the type found then stops that
	 * call from building a filter.
	 */
	public void setFilterType(GPUFilterType filterType) {
		this.filterType = filterType;
	}

	/**
	 * 设置宽的缩放
	 * 
	 * @param xScaleTouchFilter
	 */
	public void setxScaleTouchFilter(float xScaleTouchFilter) {
		this.xScaleTouchFilter = xScaleTouchFilter;
	}

	/**
	 * 设置高的缩放
	 * 
	 * @param yScaleTouchFilter
	 */
	public void setyScaleTouchFilter(float yScaleTouchFilter) {
		this.yScaleTouchFilter = yScaleTouchFilter;
	}

	/**
	 * Receives the filter each time playTime replaces it.
	 */
	public interface FilterHandlerListener{
		void onChangeFilter(GPUImageFilter nowFilter);
	}

}
