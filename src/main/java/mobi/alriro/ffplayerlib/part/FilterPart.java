/*
 * Holds one filter type over an inclusive start and end time, and keeps lengthInTime equal to end
 * minus start through the constructor and both setters. oriFilterType is set with filterType at
 * construction, saved and restored with the memento, and alone decides hashCode. FilterPartHandler
 * trims and splits these parts by moving their bounds, and it calls setPlayTime on each part that
 * covers the current time.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

public class FilterPart  implements Part, ObjectOriginator {
	protected GPUFilterType filterType = GPUFilterType.NOFILTER;
	
	/**
	 * Set together with filterType by the constructor and restored from the memento; hashCode
	 * reads only this field.
	 */
	private GPUFilterType oriFilterType = GPUFilterType.NOFILTER;
	protected long startTime;
	protected long endTime;
	/**
	 * Always end minus start, for example 5000 and 7500 give 2500.
	 */
	protected double lengthInTime;
	
	public FilterPart() {
	}
	
	public FilterPart(GPUFilterType filterType, long startTime, long endTime) {
		super();
		this.filterType = filterType;
		this.oriFilterType = filterType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lengthInTime = (endTime - startTime);
	}

	@Override
	public FilterPart clone()
	{
		// The copy's oriFilterType takes the current filterType, not this part's oriFilterType.
		FilterPart part = new FilterPart();

		part.filterType = filterType;
		part.oriFilterType = filterType;
		part.startTime = startTime;
		part.endTime = endTime;
		part.lengthInTime = lengthInTime;

		return part;
	}



	@Override
	public boolean contains(long time)
	{
		// Both ends are included, so 1000 to 2000 contains 2000; this is why FilterPartHandler
		// trims neighbours to end minus 1 and start plus 1.
		return (startTime <= time) && (time <= endTime);
	}

	@Override
	public FilterPartMemento createMemento() {
		FilterPartMemento memento = new FilterPartMemento();

		memento.setStartTime(startTime);
		memento.setEndTime(endTime);
		memento.setLengthInTime(lengthInTime);
		memento.setFilterType(filterType);
		memento.setOriFilterType(oriFilterType);

		return memento;
	}


	@Override
	public long getEndTime() {
		return endTime;
	}

	public GPUFilterType getFilterType() {
		return filterType;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	public double getLengthInTime() {
		return lengthInTime;
	}
	
	@Override
	public long getOriginatorMark() {
		return 0;
	}

	@Override
	public int hashCode() {
		// Parts with the same original type share a hash; equals is not overridden here, so
		// separate parts still differ by identity.
		return oriFilterType.hashCode();
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if(memento instanceof FilterPartMemento){
			FilterPartMemento m=(FilterPartMemento) memento;
			this.startTime=m.getStartTime();
			this.endTime=m.getEndTime();
			this.lengthInTime=m.getLengthInTime();
			this.filterType=m.getFilterType();
			this.oriFilterType=m.getOriFilterType();
		}
	}

	
	/**
	 * The length is rebuilt from the current start, so either setter may be called first.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		this.lengthInTime = (this.endTime - startTime);
	}


	/**
	 * Does nothing here; FilterPartHandler calls it on each part covering the play time, and
	 * subclasses can override it.
	 */
	public void setPlayTime(long nowPlayTime) {
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		this.lengthInTime = (endTime - this.startTime);

	}

}
