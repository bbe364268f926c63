package nobo.svideop.lib.filter.gpu;

/**
 * The filters and effects that GPUFilterFactory builds. Drafts keep the constants by name.
 */
public enum GPUFilterType {
    NOFILTER,
    BRIGHTNESS, CONTRAST, SATURATION, EXPOSURE, WHITE_BALANCE, SHARPEN, VIGNETTE,
    VIDEO_BIG1, VIDEO_BIG1_1, VIDEO_BIG2,
    VIDEO_INVERT, INVERT_FLASH,
    LIGHTNING, LIGHTNING_1, LIGHTNING_2, LIGHTNING_3,
    SPOTLIGHT,
    VIDEO_BULGE, VIDEO_SWIRL,
    MONO, SEPIA, WARM, COOL, VIVID, FADE
}
