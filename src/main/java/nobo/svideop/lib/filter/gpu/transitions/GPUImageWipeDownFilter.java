package nobo.svideop.lib.filter.gpu.transitions;

/**
 * An edge sweeps from the top down, uncovering the incoming clip above it.
 */
public class GPUImageWipeDownFilter extends GPUImageTransitionFilter {

    public GPUImageWipeDownFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    return uv.y > 1.0 - progress ? getToColor(uv) : getFromColor(uv);\n"
                + "}\n"
        );
    }
}
