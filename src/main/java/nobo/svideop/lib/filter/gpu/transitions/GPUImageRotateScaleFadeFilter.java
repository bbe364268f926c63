/*
 * Scales and turns the sampling point about the centre. At progress 0.5 the scale is 1 − 0.8 = 0.2
 * and the angle is half a turn, so the picture is a fifth of its size and upside down, with black
 * where the point falls outside. Coordinates are multiplied by ratio before turning so that
 * non-square output does not skew, and the clips blend between progress 0.3 and 0.7.
 */
package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The picture turns once round its centre, shrinking to a fifth halfway, while the clips cross-fade.
 */
public class GPUImageRotateScaleFadeFilter extends GPUImageTransitionFilter {

    public GPUImageRotateScaleFadeFilter() {
        super(""
                + "vec4 transition(vec2 uv) {\n"
                + "    float scale = 1.0 - 0.8 * sin(progress * 3.1415927);\n"
                + "    float a = progress * 6.2831853;\n"
                + "    vec2 c = (uv - 0.5) * vec2(ratio, 1.0);\n"
                + "    c = mat2(cos(a), sin(a), -sin(a), cos(a)) * c / scale;\n"
                + "    vec2 p = c / vec2(ratio, 1.0) + 0.5;\n"
                + "    if (p.x < 0.0 || p.x > 1.0 || p.y < 0.0 || p.y > 1.0) {\n"
                + "        return vec4(0.0, 0.0, 0.0, 1.0);\n"
                + "    }\n"
                + "    return mix(getFromColor(p), getToColor(p), smoothstep(0.3, 0.7, progress));\n"
                + "}\n"
        );
    }
}
