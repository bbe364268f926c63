/*
 * Maps each GPUFilterType to GPUImage filters, and each call constructs new filter objects. Colour
 * looks are built from the library's RGB, saturation, brightness, contrast, exposure, grayscale
 * and invert filters. Zooms are a transform filter with a scale matrix. Multi-step looks are
 * filter groups, whose members run in the order they are listed.
 */
package nobo.svideop.lib.filter.gpu;

import android.content.Context;
import android.opengl.Matrix;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import nobo.svideop.lib.filter.gpu.effect.GPUImageSwirlFilter;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * Builds a new filter for each GPUFilterType. The adjustments start at their neutral value (the
 * vignette at its default). The warp effects come as a group whose first filter is the warp, so
 * their parts can reach it; every other type is a single filter or a group of its steps.
 */
public class GPUFilterFactory {

    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        // A null type falls back to the pass-through filter, the same result as NOFILTER and any
        // type not listed.
        if (type == null) {
            return new GPUImageNoFilter();
        }
        switch (type) {
            // These are the library's neutral points: brightness and exposure add 0, contrast and
            // saturation multiply by 1, and sharpen 0 leaves edges unchanged.
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1f);
            case SATURATION:
                return new GPUImageSaturationFilter(1f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(5000f);
            case SHARPEN:
                return new GPUImageSharpenFilter(0f);
            case VIGNETTE:
                return new GPUImageVignetteFilter(0.3f);
            // The three zoom levels differ only in scale; VIDEO_BIG2 draws the frame 1.5 times
            // larger, so its outer edge is cropped.
            case VIDEO_BIG1:
                return zoom(1.15f);
            case VIDEO_BIG1_1:
                return zoom(1.3f);
            case VIDEO_BIG2:
                return zoom(1.5f);
            case VIDEO_INVERT:
                return new GPUImageColorInvertFilter();
            case INVERT_FLASH:
                // Order matters: the picture is inverted first, then 0.25 is added to each channel
                // of the negative.
                return group(new GPUImageColorInvertFilter(), new GPUImageBrightnessFilter(0.25f));
            case LIGHTNING:
                // a dim, blue storm light between the flashes
                return group(new GPUImageRGBFilter(0.8f, 0.85f, 1.1f), new GPUImageContrastFilter(1.3f),
                        new GPUImageBrightnessFilter(-0.1f));
            // LIGHTNING_1 tints the frame blue by scaling blue up to 1.2 and red down to 0.9, then
            // adds 0.35 brightness.
            case LIGHTNING_1:
                return group(new GPUImageRGBFilter(0.9f, 0.95f, 1.2f), new GPUImageBrightnessFilter(0.35f));
            case LIGHTNING_2:
                // Exposure multiplies colour by 2 to the power of the value, so 1.5 gives about
                // 2.83 times and drives bright areas to white.
                return new GPUImageExposureFilter(1.5f);
            case LIGHTNING_3:
                // Grey first, then inverted: a grey level of 0.3 becomes 0.7.
                return group(new GPUImageGrayscaleFilter(), new GPUImageColorInvertFilter());
            case SPOTLIGHT:
                return new GPUImageSpotlightFilter();
            // Both warps share the same one-member group shape, so code that takes the group's
            // first filter works for either type.
            case VIDEO_BULGE:
                return group(new GPUImageSwirlBulgeFilter());
            case VIDEO_SWIRL:
                return group(new GPUImageSwirlFilter());
            case MONO:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case WARM:
                // The RGB filter multiplies each channel: WARM turns mid grey 0.5 into red 0.55,
                // green 0.5 and blue 0.425, and COOL shifts the other way with 0.88 and 1.12.
                return new GPUImageRGBFilter(1.1f, 1f, 0.85f);
            case COOL:
                return new GPUImageRGBFilter(0.88f, 1f, 1.12f);
            case VIVID:
                // Saturation 1.5 pushes colours half as far again away from grey, the opposite
                // direction to FADE's 0.6.
                return new GPUImageSaturationFilter(1.5f);
            case FADE:
                // FADE mutes colour to 60% saturation and then lifts every channel by 0.06.
                return group(new GPUImageSaturationFilter(0.6f), new GPUImageBrightnessFilter(0.06f));
            case NOFILTER:
            default:
                return new GPUImageNoFilter();
        }
    }

    /**
     * Filters run in the order passed, and each call returns a new group.
     */
    private static GPUImageFilterGroup group(GPUImageFilter... filters) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        for (GPUImageFilter filter : filters) {
            group.addFilter(filter);
        }
        return group;
    }

    /**
     * The picture enlarged about its centre.
     */
    private static GPUImageFilter zoom(float scale) {
        GPUImageTransformFilter filter = new GPUImageTransformFilter();
        float[] transform = new float[16];
        // Starting from identity keeps the transform a pure scale with no leftover rotation or
        // translation.
        Matrix.setIdentityM(transform, 0);
        // The scale is about the origin of GL coordinates, which is the picture's centre, with z
        // left at 1. At 1.5, a point at x 0.5 moves to 0.75, and anything beyond about 0.67 falls
        // outside the view.
        Matrix.scaleM(transform, 0, scale, scale, 1f);
        filter.setTransform3D(transform);
        return filter;
    }
}
