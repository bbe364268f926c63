package nobo.svideop.lib.filter.gpu.transitions;

/**
 * A soft diagonal edge runs from the bottom left to the top right; behind it the outgoing clip shrinks away and the incoming one grows in.
 */
public class GPUImageDirectionalwarpFilter extends GPUImageTransitionFilter {

    public GPUImageDirectionalwarpFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    float m = smoothstep(0.0, 0.2, progress * 1.2 - (uv.x + uv.y) * 0.5);\n"
                + "    vec2 c = uv - 0.5;\n"
                + "    return mix(getFromColor(0.5 + c * (1.0 - m)), getToColor(0.5 + c * m), m);\n"
                + "}\n"
        );
    }
}
