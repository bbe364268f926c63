/*
 * A catalogue entry that carries, beside the base resource data, the GPU filter type it applies;
 * the type stays null until set.
 */
package mobi.alriro.ffplayerlib.resource;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;

/**
 * A filter effect of the catalogue.
 */
public class FilterRes extends WBRes {

    private static final long serialVersionUID = 1L;
    private GPUFilterType gpuFilterType;

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }
}
