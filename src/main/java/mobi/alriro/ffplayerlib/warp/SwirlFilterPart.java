/*
 * Swirl keyframe part. The base constructor creates the GPU filter group and calls bindFilter,
 * which keeps the group's first filter if it is a GPUImageSwirlFilter. Keyframe centers and flips
 * are forwarded to it. applyCenter does nothing while no swirl filter was bound.
 */
package mobi.alriro.ffplayerlib.warp;

import android.graphics.PointF;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class SwirlFilterPart extends KeyframeFilterPart {

    /**
     * Has no initializer, so the value bindFilter stores while super(...) runs is not reset when
     * this subclass finishes constructing.
     */
    GPUImageSwirlFilter swirlFilter;
    public SwirlFilterPart(GPUFilterType filterType, long start, long end) {
        super(filterType, start, end);
    }

    @Override
    public void applyFlip(int value) {
        swirlFilter.setFlip(value);
    }


    @Override
    protected void applyCenter(long time, float x, float y){
        if(swirlFilter == null) return;
        swirlFilter.setCenter(new PointF(x, y));
    }

    @Override
    protected void bindFilter(GPUImageFilter theFilter) {
        if(theFilter instanceof GPUImageFilterGroup){
            // Only the group's first filter is checked; the filter is not looked for further down
            // the list.
            GPUImageFilter fl = ((GPUImageFilterGroup) theFilter).getFilters().get(0);
            if(fl instanceof GPUImageSwirlFilter){
                swirlFilter = (GPUImageSwirlFilter) fl;
            }
        }
    }
}
