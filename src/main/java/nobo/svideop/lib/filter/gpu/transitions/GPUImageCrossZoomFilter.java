package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The outgoing clip zooms in and blurs outwards while the incoming one zooms back from twice its size.
 */
public class GPUImageCrossZoomFilter extends GPUImageTransitionFilter {

    public GPUImageCrossZoomFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    vec2 c = uv - 0.5;\n"
                + "    float blur = 0.15 * (1.0 - abs(2.0 * progress - 1.0));\n"
                + "    float m = smoothstep(0.0, 1.0, progress);\n"
                + "    vec4 sum = vec4(0.0);\n"
                + "    for (int i = 0; i < 6; i++) {\n"
                + "        vec2 q = c * (1.0 - blur * float(i) / 5.0);\n"
                + "        sum += mix(getFromColor(0.5 + q / (1.0 + progress)), getToColor(0.5 + q / (2.0 - progress)), m);\n"
                + "    }\n"
                + "    return sum / 6.0;\n"
                + "}\n"
        );
    }
}
