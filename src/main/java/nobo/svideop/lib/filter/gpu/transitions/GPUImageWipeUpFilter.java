package nobo.svideop.lib.filter.gpu.transitions;

/**
 * An edge sweeps from the bottom up, uncovering the incoming clip below it.
 */
public class GPUImageWipeUpFilter extends GPUImageTransitionFilter {

    public GPUImageWipeUpFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    return uv.y < progress ? getToColor(uv) : getFromColor(uv);\n"
                + "}\n"
        );
    }
}
