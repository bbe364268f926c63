package nobo.svideop.lib.filter.gpu.effect;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Lights the video with the second image: where it is bright the video shows, elsewhere it stays
 * dark. Each setBitmap replaces the light image, so its frames can play one after another.
 */
public class GPUImageSpotlightFilter extends GPUImageTwoInputFilter {
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 light = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    lowp float l = dot(light.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(base.rgb * (0.15 + 0.85 * l), base.a);\n"
            + "}\n";

    private int lightTexture = OpenGlUtils.NO_TEXTURE;

    public GPUImageSpotlightFilter() {
        super(FRAGMENT_SHADER);
    }

    @Override
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lightTexture = OpenGlUtils.loadTexture(bitmap, lightTexture, false);
                }
            }
        });
    }

    /**
     * The library binds its own second texture to unit 3; the latest light image takes its place.
     */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lightTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lightTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lightTexture}, 0);
            lightTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
