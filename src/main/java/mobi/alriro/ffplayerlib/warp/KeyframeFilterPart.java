/*
 * Base for filter parts whose effect center moves along keyframes stored as a time-to-point map in
 * insertion order. The full constructor builds the GPU filter through GPUFilterFactory and hands
 * it to the subclass's bindFilter. On each setPlayTime, pointAt picks a keyframe and applyCenter
 * pushes it to the bound filter. The no-arg constructor leaves points and filter unset.
 */
package mobi.alriro.ffplayerlib.warp;

import android.graphics.PointF;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public abstract class KeyframeFilterPart extends FilterPart {

    protected LinkedHashMap<Long, PointF> points;
    private GPUImageFilter filter;

    public KeyframeFilterPart(){
    }

    public KeyframeFilterPart(GPUFilterType filterType, long start, long end){
        super(filterType, start, end);
        points = new LinkedHashMap<>();
        // bindFilter runs here, inside the base constructor, before the subclass constructor body
        // executes.
        filter = GPUFilterFactory.createFilterForType(AppContextHolder.context, filterType);
        bindFilter(filter);
    }

    /**
     * Walks entries in insertion order and returns the first point whose key is at or after time;
     * if none matches, it returns the last point seen. With keys 100 then 200: time 150 gives the
     * 200 point, time 250 gives the 200 point, and time 0 or less never matches and gives the last
     * point. An empty map gives null.
     */
    public PointF pointAt(long time){
        PointF f = null;
        PointF before = null;
        for(Map.Entry<Long, PointF> e : points.entrySet()) {
            if(0 < time && time <= e.getKey()){
                f = e.getValue();
                break;
            }
            before = e.getValue();
        }
        if(f == null){
            f = before;
        }
        return f;
    }

    protected abstract void bindFilter(GPUImageFilter theFilter);

    public GPUImageFilter getFilter() {
        return filter;
    }

    @Override
    public void setPlayTime(long time) {
        PointF p = pointAt(time);
        // Null only when there are no keyframes, in which case the filter keeps its current
        // center.
        if(p != null){
            applyCenter(time, p.x, p.y);
        }
    }

    public abstract void applyFlip(int value);
    protected abstract void applyCenter(long time, float x, float y);
}
