package nobo.svideop.lib.filter.gpu.transitions;

/**
 * Dots of the incoming clip grow on a grid, those nearer the centre first, until they cover the picture.
 */
public class GPUImagePolkaDotsCurtainFilter extends GPUImageTransitionFilter {

    public GPUImagePolkaDotsCurtainFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    vec2 cell = fract(uv * vec2(ratio, 1.0) * 10.0) - 0.5;\n"
                + "    float radius = progress * 1.2 - distance(uv, vec2(0.5)) * 0.4;\n"
                + "    return length(cell) < radius ? getToColor(uv) : getFromColor(uv);\n"
                + "}\n"
        );
    }
}
