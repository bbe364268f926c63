/*
 * Remaps each pixel within the radius of the centre to a sample point pulled toward the centre and
 * turned around it. Both effects are strongest at the centre and fade to nothing at the radius
 * edge. Distance is measured with y scaled by the output's aspect ratio, so the affected area
 * stays round on a non-square frame. Uniform locations are looked up in onInit and the values are
 * sent before each draw.
 */
package nobo.svideop.lib.filter.gpu.effect;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A swirl round a centre that twists one way and back again every two seconds. With flip 1 the
 * centre is turned over vertically, for frames that are drawn upside down.
 */
public class GPUImageSwirlFilter extends GPUImageFilter implements FilterTimeChangeListener {
    /**
     * near = (radius - dist) / radius. Take radius 0.5 and dist 0.25: near is 0.5. With scale 0.5,
     * pull is 0.75 and the offset shrinks by 0.5625, so the pixel samples nearer the centre and
     * the area looks magnified. theta is angle * 0.25.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float aspectRatio;\n"
            + "uniform highp vec2 center;\n"
            + "uniform highp float radius;\n"
            + "uniform highp float scale;\n"
            + "uniform highp float angle;\n"
            + "void main() {\n"
            + "    highp vec2 p = vec2(textureCoordinate.x, (textureCoordinate.y - center.y) * aspectRatio + center.y);\n"
            + "    highp float dist = distance(center, p);\n"
            + "    highp vec2 coord = textureCoordinate;\n"
            + "    if (dist < radius) {\n"
            + "        highp float near = (radius - dist) / radius;\n"
            + "        highp float pull = 1.0 - near * scale;\n"
            + "        highp vec2 offset = (textureCoordinate - center) * pull * pull;\n"
            + "        highp float theta = angle * near * near;\n"
            + "        coord = center + vec2(offset.x * cos(theta) - offset.y * sin(theta),\n"
            + "                offset.x * sin(theta) + offset.y * cos(theta));\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, coord);\n"
            + "}\n";

    /**
     * Only the value 1 flips the centre; any other value leaves it as given.
     */
    private int flip;
    /**
     * Given in texture coordinates from 0 to 1. setCenter keeps the caller's PointF object itself,
     * so later changes to that object appear at the next draw.
     */
    private PointF center = new PointF(0.5f, 0.5f);
    /**
     * Measured in texture units against the aspect-corrected distance.
     */
    protected float radius = 0.5f;
    /**
     * How far the picture is pulled out from the centre (0 none) and turned round it, in radians.
     */
    protected float scale;
    protected float angle;
    private int centerLocation;
    private int radiusLocation;
    private int scaleLocation;
    private int angleLocation;
    private int aspectRatioLocation;

    public GPUImageSwirlFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    @Override
    public void setTime(long time) {
        // At 500 ms the angle is 3 radians, at 1000 ms it is 0 and at 1500 ms it is -3. scale is
        // left at its default 0, so this swirl only turns and does not pull.
        angle = 3f * (float) Math.sin(time * Math.PI / 1000.0);
    }

    /**
     * The values are sent at each draw, so setters work from any thread and before init.
     */
    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform2f(centerLocation, center.x, flip == 1 ? 1f - center.y : center.y);
        GLES20.glUniform1f(radiusLocation, radius);
        GLES20.glUniform1f(scaleLocation, scale);
        GLES20.glUniform1f(angleLocation, angle);
        int width = getOutputWidth();
        // A 1080x1920 output gives 1.78. A width of 0, before the size is known, falls back to 1
        // so there is no division by zero.
        GLES20.glUniform1f(aspectRatioLocation, width > 0 ? (float) getOutputHeight() / width : 1f);
    }
}
