package nobo.svideop.lib.filter.gpu.transitions;

/**
 * An edge sweeps from the left to the right, uncovering the incoming clip behind it.
 */
public class GPUImageWipeRightFilter extends GPUImageTransitionFilter {

    public GPUImageWipeRightFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    return uv.x < progress ? getToColor(uv) : getFromColor(uv);\n"
                + "}\n"
        );
    }
}
