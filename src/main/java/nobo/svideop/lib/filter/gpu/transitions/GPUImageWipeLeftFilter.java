package nobo.svideop.lib.filter.gpu.transitions;

/**
 * An edge sweeps from the right to the left, uncovering the incoming clip behind it.
 */
public class GPUImageWipeLeftFilter extends GPUImageTransitionFilter {

    public GPUImageWipeLeftFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    return uv.x > 1.0 - progress ? getToColor(uv) : getFromColor(uv);\n"
                + "}\n"
        );
    }
}
