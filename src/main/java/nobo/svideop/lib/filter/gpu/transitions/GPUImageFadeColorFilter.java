/*
 * Blends the outgoing clip towards a colour in the first half of the progress, and from that
 * colour to the incoming clip in the second. setColor stores the colour in Java, and
 * onDrawArraysPre sends it to the shader on each draw after the base filter has set progress,
 * ratio and the incoming texture.
 */
package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

/**
 * The outgoing clip fades into a plain colour (black unless set) and the incoming one out of it.
 */
public class GPUImageFadeColorFilter extends GPUImageTransitionFilter {
    private float[] color = {0f, 0f, 0f};
    private int colorLocation;

    public GPUImageFadeColorFilter() {
        super(""
                + "uniform vec3 color;\n"
                + "vec4 transition(vec2 uv) {\n"
                + "    vec4 c = vec4(color, 1.0);\n"
                + "    return progress < 0.5 ? mix(getFromColor(uv), c, progress * 2.0)\n"
                + "            : mix(c, getToColor(uv), progress * 2.0 - 1.0);\n"
                + "}\n"
        );
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
    }

    public void setColor(float red, float green, float blue) {
        // Components run from 0 to 1; the new value reaches the shader at the next draw.
        color = new float[]{red, green, blue};
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform3fv(colorLocation, 1, color, 0);
    }
}
