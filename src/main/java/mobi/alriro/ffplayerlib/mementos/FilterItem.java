package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

/**
 * One step of a flicker effect: a filter shown for time ms.
 */
public class FilterItem implements Serializable {

	private static final long serialVersionUID = 1L;
	public GPUFilterType filterType;
	public long time;

	public FilterItem(GPUFilterType filterType, long time) {
		this.filterType = filterType;
		this.time = time;
	}
}
