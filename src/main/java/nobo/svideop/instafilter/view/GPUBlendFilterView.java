/*
 * A GPUImageView that holds a list of filters and drives them all with one progress value.
 * setAdjust gives the value to a FilterAdjuster for each filter in list order, then requests a
 * redraw so the change appears.
 */
package nobo.svideop.instafilter.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.LinkedList;
import java.util.List;

import nobo.svideop.lib.filter.gpu.GPUImageFilterTools;
import nobo.svideop.lib.filter.gpu.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class GPUBlendFilterView extends GPUImageView {

    List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
    GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);

    public GPUBlendFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUBlendFilterView(Context context) {
        super(context);
    }

    public void setAdjust(int pregress){
        for (int i = 0; i < filters.size(); i++){
            new GPUImageFilterTools.FilterAdjuster(filters.get(i)).adjust(pregress);
        }
        // Rendering is requested once after all the adjustments, not once per filter.
        requestRender();
    }

}
