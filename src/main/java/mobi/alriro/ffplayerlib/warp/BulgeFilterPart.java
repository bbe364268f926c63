/*
 * Bulge-distortion keyframe part. The base constructor creates the GPU filter group and calls
 * bindFilter, which keeps the group's first filter if it is a GPUImageSwirlBulgeFilter.
 * applyCenter and applyFlip then forward to that filter. If the first filter is of another type,
 * bulgeFilter stays null and both calls do nothing.
 */
package mobi.alriro.ffplayerlib.warp;

import android.graphics.PointF;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class BulgeFilterPart extends KeyframeFilterPart {

    /**
     * Has no initializer, so the value bindFilter stores while super(...) runs is not reset when
     * this subclass finishes constructing.
     */
    GPUImageSwirlBulgeFilter bulgeFilter;
    public BulgeFilterPart(GPUFilterType filterType, long start, long end) {
        super(filterType, start, end);
    }

    @Override
    public void applyFlip(int value) {
        if(bulgeFilter != null){
            bulgeFilter.setFlip(value);
        }
    }

    @Override
    protected void applyCenter(long time, float x, float y){
        if(bulgeFilter == null) return;
        bulgeFilter.setCenter(new PointF(x, y));
    }

    @Override
    protected void bindFilter(GPUImageFilter theFilter) {
        if(theFilter instanceof GPUImageFilterGroup){
            // Only the group's first filter is checked; the filter is not looked for further down
            // the list.
            GPUImageFilter fl = ((GPUImageFilterGroup) theFilter).getFilters().get(0);
            if(fl instanceof GPUImageSwirlBulgeFilter){
                bulgeFilter = (GPUImageSwirlBulgeFilter) fl;
            }
        }
    }

}
