package nobo.svideop.lib.filter.gpu.transitions;

/**
 * Both clips break into blocks that are largest halfway, where one gives way to the other.
 */
public class GPUImageMosaicFilter extends GPUImageTransitionFilter {

    public GPUImageMosaicFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    float cells = mix(1000.0, 12.0, 1.0 - abs(2.0 * progress - 1.0));\n"
                + "    vec2 size = vec2(1.0 / cells, ratio / cells);\n"
                + "    vec2 p = (floor(uv / size) + 0.5) * size;\n"
                + "    return mix(getFromColor(p), getToColor(p), step(0.5, progress));\n"
                + "}\n"
        );
    }
}
