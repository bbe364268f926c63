package mobi.alriro.ffplayerlib.mementos;

import java.util.List;
import nobo.svideop.lib.filter.gpu.GPUFilterType;

/**
 * Saved state of a flicker effect: a filter part plus the filters it cycles through.
 */
public class MultipleFilterPartMemento extends FilterPartMemento {

	private static final long serialVersionUID = 1L;
	private GPUFilterType flickerType;
	private List<FilterItem> filterItemList;

	public GPUFilterType getFlickerType() {
		return flickerType;
	}
	public void setFlickerType(GPUFilterType flickerType) {
		this.flickerType = flickerType;
	}
	public List<FilterItem> getFilterItemList() {
		return filterItemList;
	}
	public void setFilterItemList(List<FilterItem> filterItemList) {
		this.filterItemList = filterItemList;
	}
}
