package nobo.svideop.lib.filter.gpu.transitions;

/**
 * Cross-fades from the outgoing clip to the incoming one.
 */
public class GPUImageFadeFilter extends GPUImageTransitionFilter {

    public GPUImageFadeFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    return mix(getFromColor(uv), getToColor(uv), progress);\n"
                + "}\n"
        );
    }
}
