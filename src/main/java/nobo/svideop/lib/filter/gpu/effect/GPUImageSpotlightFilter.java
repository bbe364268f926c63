package nobo.svideop.lib.filter.gpu.effect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Lights the video with the second image: where it is bright the video shows, elsewhere it stays
 * dark.
 */
public class GPUImageSpotlightFilter extends GPUImageTwoInputFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 light = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    lowp float l = dot(light.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(base.rgb * (0.15 + 0.85 * l), base.a);\n"
            + "}\n";

    public GPUImageSpotlightFilter() {
        super(FRAGMENT_SHADER);
    }
}
