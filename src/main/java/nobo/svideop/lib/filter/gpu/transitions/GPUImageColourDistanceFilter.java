package nobo.svideop.lib.filter.gpu.transitions;

/**
 * Each pixel switches once progress passes how far its two colours lie apart, so alike areas change first.
 */
public class GPUImageColourDistanceFilter extends GPUImageTransitionFilter {

    public GPUImageColourDistanceFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    vec4 a = getFromColor(uv);\n"
                + "    vec4 b = getToColor(uv);\n"
                + "    float d = distance(a.rgb, b.rgb) / 1.7320508;\n"
                + "    return mix(a, b, smoothstep(0.0, 0.2, progress * 1.2 - d));\n"
                + "}\n"
        );
    }
}
