package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The outgoing clip is a page folded back along a slanted line that moves from the top right corner to the bottom left; its pale back side lies over it and the incoming clip shows where the page has gone.
 */
public class GPUImageInvertedPageCurlFilter extends GPUImageTransitionFilter {

    public GPUImageInvertedPageCurlFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    vec2 d = normalize(vec2(1.0, 0.35));\n"
                + "    float fold = mix(dot(vec2(1.0), d), 0.0, progress);\n"
                + "    float s = dot(uv, d);\n"
                + "    if (s > fold) {\n"
                + "        return getToColor(uv);\n"
                + "    }\n"
                + "    vec2 back = uv + 2.0 * (fold - s) * d;\n"
                + "    if (back.x <= 1.0 && back.y <= 1.0) {\n"
                + "        vec4 c = getFromColor(back);\n"
                + "        return vec4(mix(c.rgb, vec3(1.0), 0.6) * (0.85 + 0.15 * min(1.0, (fold - s) * 8.0)), 1.0);\n"
                + "    }\n"
                + "    return getFromColor(uv) * (1.0 - 0.3 * exp(-(fold - s) * 30.0));\n"
                + "}\n"
        );
    }
}
