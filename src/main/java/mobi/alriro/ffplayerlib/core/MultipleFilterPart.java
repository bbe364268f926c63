/*
 * A filter part whose filter type changes over a list of timed items as it plays. setPlayTime
 * treats the items as back-to-back slots measured from lastPlayTime and sets filterType to the
 * item whose slot holds the current time. Once the time passes every slot, the cycle starts again.
 * The memento methods save and restore the timing, both filter types and the item list.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FilterItem;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;

import nobo.svideop.lib.filter.gpu.GPUFilterType;

public class MultipleFilterPart extends FilterPart{

    private GPUFilterType flickerType;
    /**
     * This is where the current cycle starts. It is -1 before the first setPlayTime, so the first
     * call measures elapsed as t + 1.
     */
    private long lastPlayTime = -1;
    private List<FilterItem> filterItems;

    public MultipleFilterPart(GPUFilterType filterType, long startTime, long endTime) {
        super(filterType, startTime, endTime);
        this.flickerType = filterType;
        filterItems = new ArrayList<FilterItem>();
    }
    public MultipleFilterPart() {
        super();
    }

    public void addFilterItem(GPUFilterType type,long time){
        FilterItem item = new FilterItem(type, time);
        filterItems.add(item);
    }

    @Override
    public MultipleFilterPartMemento createMemento() {
        MultipleFilterPartMemento memento = new MultipleFilterPartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setLengthInTime(lengthInTime);
        memento.setFilterType(filterType);
        memento.setFlickerType(flickerType);
        memento.setFilterItemList(filterItems);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof MultipleFilterPartMemento){
            MultipleFilterPartMemento flickerMemento = (MultipleFilterPartMemento) memento;
            this.startTime = flickerMemento.getStartTime();
            this.endTime = flickerMemento.getEndTime();
            this.filterType = flickerMemento.getFilterType();
            this.lengthInTime = flickerMemento.getLengthInTime();
            this.flickerType = flickerMemento.getFlickerType();
            this.filterItems = flickerMemento.getFilterItemList();

        }
    }

    @Override
    public void setPlayTime(long t) {
        // Example with item durations 100 and 200 and lastPlayTime 1000: t = 1150 gives elapsed
        // 150. That is not below the first bound of 100 but is below 300, so the second item's
        // type is chosen.
        long elapsed = t - lastPlayTime;
        // A backward jump moves the cycle start to t. This call still uses the negative elapsed
        // value it has already computed.
        if (elapsed < 0) {
            lastPlayTime = t;
        }
        boolean flag = false;
        long sumTime = 0;
        for(FilterItem item : filterItems){
            sumTime += item.time;
            if(elapsed < sumTime){
                filterType = item.filterType;
                flag = true;
                break;
            }
        }
        // When elapsed reaches the sum of all durations, filterType stays as it was and the next
        // call measures from t. With an empty list this happens on every call.
        if (!flag) {
            lastPlayTime = t;
        }
    }
}
