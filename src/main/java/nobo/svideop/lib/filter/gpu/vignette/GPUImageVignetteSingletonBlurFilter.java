/*
 * Applies a vignette-shaped blur on the GPU as a two-pass texture-sampling filter, loading the
 * same vertex and fragment shader source from raw resources for both passes. The blur strength is
 * returned as both the horizontal and vertical texel offset ratio, so one value scales sampling in
 * both directions. Vignette center, start and end are kept in fields and pushed as shader uniforms
 * once onInit has looked up their locations.
 */
package nobo.svideop.lib.filter.gpu.vignette;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nobo.svideop.instafilter.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoPassTextureSamplingFilter;

public class GPUImageVignetteSingletonBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
    private PointF mVignetteCenter;
    private int mVignetteCenterLocation;
    private float mVignetteStart;
    private int mVignetteStartLocation;
    private float mVignetteEnd;
    private int mVignetteEndLocation;
    /**
     * Returned as both texel offset ratios; 1 keeps the base spacing between sampled texels and 2
     * doubles it.
     */
    private float blurSize = 1f;

    public GPUImageVignetteSingletonBlurFilter(Context context) {
        // Defaults: center at (0,0), vignette from 0.3 to 0.75, blur size 1.
        this(context, new PointF(), 0.3f, 0.75f, 1f);
    }

    public GPUImageVignetteSingletonBlurFilter(Context context, PointF vignetteCenter, float vignetteStart, float vignetteEnd, float blurSize) {
        super(
                readShaderFromRawResource(context, R.raw.vertex_shader_vignette_blur),
                readShaderFromRawResource(context, R.raw.fragment_shader_vignette_blur),
                readShaderFromRawResource(context, R.raw.vertex_shader_vignette_blur),
                readShaderFromRawResource(context, R.raw.fragment_shader_vignette_blur)
        );
        mVignetteCenter = vignetteCenter;
        mVignetteStart = vignetteStart;
        mVignetteEnd = vignetteEnd;
        this.blurSize = blurSize;
    }

    /**
     * readLine strips line endings, so '\n' is appended after each line to keep the GLSL line
     * structure and directives intact. Returns null if reading fails, and the reader is closed in
     * either case.
     */
    public static String readShaderFromRawResource(final Context context, final int resourceId) {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId)));
        StringBuilder b = new StringBuilder();
        try {
            String s;
            while ((s = reader.readLine()) != null) {
                b.append(s).append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        return b.toString();
    }

    @Override
    public float getHorizontalTexelOffsetRatio() {
        return blurSize;
    }

    @Override
    public float getVerticalTexelOffsetRatio() {
        return blurSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations are queried after super.onInit so that the program exists. The setter calls
        // that follow re-send the stored values, so values given to the constructor or to setters
        // before init still reach the shader.
        mVignetteCenterLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        mVignetteStartLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        mVignetteEndLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");

        setVignetteCenter(mVignetteCenter);
        setVignetteStart(mVignetteStart);
        setVignetteEnd(mVignetteEnd);
    }

    public void setBlurSize(final float blurSize) {
        this.blurSize = blurSize;
        // The ratio is only read when offsets are recomputed, so initTexelOffsets is queued to run
        // before the next draw instead of being called directly here.
        runOnDraw(new Runnable() {
            public void run() {
                initTexelOffsets();
            }
        });
    }

    public void setVignetteCenter(final PointF vignetteCenter) {
        mVignetteCenter = vignetteCenter;
        setPoint(mVignetteCenterLocation, mVignetteCenter);
    }

    @SuppressWarnings("unused")
    public void setVignetteEnd(final float vignetteEnd) {
        mVignetteEnd = vignetteEnd;
        setFloat(mVignetteEndLocation, mVignetteEnd);
    }

    @SuppressWarnings("unused")
    public void setVignetteStart(final float vignetteStart) {
        mVignetteStart = vignetteStart;
        setFloat(mVignetteStartLocation, mVignetteStart);
    }
}
