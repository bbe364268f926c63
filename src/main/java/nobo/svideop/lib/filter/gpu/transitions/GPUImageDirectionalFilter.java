package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

/**
 * The incoming clip pushes the outgoing one out of the picture along a direction {x, y} in view
 * terms (y grows downwards); down, {0, 1}, unless set.
 */
public class GPUImageDirectionalFilter extends GPUImageTransitionFilter {
    private float[] direction = {0f, 1f};
    private int directionLocation;

    public GPUImageDirectionalFilter() {
        super(""
                + "uniform vec2 direction;\n"
                + "vec4 transition(vec2 uv) {\n"
                + "    vec2 d = vec2(direction.x, -direction.y);\n"
                + "    vec2 p = uv - progress * d;\n"
                + "    if (p.x < 0.0 || p.x > 1.0 || p.y < 0.0 || p.y > 1.0) {\n"
                + "        return getToColor(p + d);\n"
                + "    }\n"
                + "    return getFromColor(p);\n"
                + "}\n"
        );
    }

    @Override
    public void onInit() {
        super.onInit();
        directionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    public void setDirection(float[] direction) {
        this.direction = direction;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform2fv(directionLocation, 1, direction, 0);
    }
}
