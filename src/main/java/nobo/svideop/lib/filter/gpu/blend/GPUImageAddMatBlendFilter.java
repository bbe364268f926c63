/*
 * A two-input blend that adds the matte's colour, scaled by the matte's alpha, onto the video. It
 * clamps each channel at 1 and keeps the video's own alpha.
 */
package nobo.svideop.lib.filter.gpu.blend;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Adds the second image (a matte such as light leaks) onto the video, weighted by its alpha.
 */
public class GPUImageAddMatBlendFilter extends GPUImageTwoInputFilter {
    /**
     * Take a matte rgb of 0.8 with alpha 0.5, which adds 0.4: a base of 0.6 becomes 1.0, and a
     * base of 0.7 would reach 1.1 and is clamped to 1.0. A fully transparent matte pixel leaves
     * the video unchanged.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 mat = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(min(base.rgb + mat.rgb * mat.a, vec3(1.0)), base.a);\n"
            + "}\n";

    public GPUImageAddMatBlendFilter() {
        super(FRAGMENT_SHADER);
    }
}
