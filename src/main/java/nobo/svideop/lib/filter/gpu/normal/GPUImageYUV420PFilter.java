/*
 * Takes three planes from the caller, uploads them as single-channel textures on the GL thread
 * just before a draw, and converts them to RGB in the fragment shader. buildTextures queues the
 * upload through runOnDraw. onInit must have run so the uniform locations exist. onDrawArraysPre
 * then binds each plane to its unit and points its sampler there on every draw. The texture ids,
 * the width ratio and the rotated coordinates are the state shared between those steps, and
 * onDestroy deletes the textures.
 */
package nobo.svideop.lib.filter.gpu.normal;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws a YUV 4:2:0 planar frame (full-size Y, quarter-size U and V) as RGB (BT.601). The planes
 * go to three textures on the texture units given, read by the sampler indexes given. It draws
 * its own frame, so the texture passed to onDraw is ignored, and its own rotation applies.
 */
public class GPUImageYUV420PFilter extends GPUImageFilter {
    /**
     * Each plane is read from the red channel, which GL_LUMINANCE fills. x is scaled by widthRatio
     * so the padding bytes past the visible width at the end of each row are never sampled.
     */
    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "uniform highp float widthRatio;\n"
            + "void main() {\n"
            + "    highp vec2 p = vec2(textureCoordinate.x * widthRatio, textureCoordinate.y);\n"
            + "    highp float y = texture2D(yTexture, p).r - 0.0625;\n"
            + "    highp float u = texture2D(uTexture, p).r - 0.5;\n"
            + "    highp float v = texture2D(vTexture, p).r - 0.5;\n"
            + "    gl_FragColor = vec4(clamp(vec3(1.164 * y + 1.596 * v,\n"
            + "            1.164 * y - 0.392 * u - 0.813 * v,\n"
            + "            1.164 * y + 2.017 * u), 0.0, 1.0), 1.0);\n"
            + "}\n";

    /**
     * GL unit enums such as GL_TEXTURE1, passed to glActiveTexture. Each must name the same unit
     * as the sampler index at the same position, e.g. GL_TEXTURE1 with 1.
     */
    private final int[] textureUnits;
    /**
     * Unit indexes written to the shader's samplers, in Y, U, V order.
     */
    private final int[] samplers;
    /**
     * Created on the first upload of each plane and reused after that. They stay NO_TEXTURE until
     * then, so a draw before any upload binds no texture.
     */
    private final int[] textures = {OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE};
    private final int[] samplerLocations = new int[3];
    private int widthRatioLocation;
    /**
     * Visible width over stride; it stays 1 until the first queued upload runs.
     */
    private float widthRatio = 1f;
    /**
     * The filter's own texture coordinates, used in place of those passed to onDraw so that
     * setRotation takes effect.
     */
    private final FloatBuffer textureBuffer;

    public GPUImageYUV420PFilter(int textureUnitY, int textureUnitU, int textureUnitV,
                                 int samplerY, int samplerU, int samplerV) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        textureUnits = new int[]{textureUnitY, textureUnitU, textureUnitV};
        samplers = new int[]{samplerY, samplerU, samplerV};
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // position(0) lets the draw read the coordinates from the start.
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    @Override
    public void onInit() {
        super.onInit();
        samplerLocations[0] = GLES20.glGetUniformLocation(getProgram(), "yTexture");
        samplerLocations[1] = GLES20.glGetUniformLocation(getProgram(), "uTexture");
        samplerLocations[2] = GLES20.glGetUniformLocation(getProgram(), "vTexture");
        widthRatioLocation = GLES20.glGetUniformLocation(getProgram(), "widthRatio");
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)).position(0);
    }

    /**
     * Uploads the planes at the next draw. Rows are stride bytes apart in Y and stride / 2 in U
     * and V, of which the first width (width / 2) are shown.
     */
    public void buildTextures(final ByteBuffer y, final ByteBuffer u, final ByteBuffer v,
                              final int stride, final int width, final int height) {
        // The buffers are read only when the queued task runs on the GL thread, so the caller must
        // not change or reuse them before the next draw.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The same ratio fits the chroma planes, whose width and stride are both halved.
                // Example: width 1280 and stride 1344 give about 0.952, so x runs to 0.952 of each
                // row. A stride of 0 falls back to 1.
                widthRatio = stride > 0 ? (float) width / stride : 1f;
                upload(0, y, stride, height);
                // Integer halving drops the last chroma row of an odd height, e.g. height 721
                // uploads 360 rows.
                upload(1, u, stride / 2, height / 2);
                upload(2, v, stride / 2, height / 2);
            }
        });
    }

    private void upload(int plane, ByteBuffer data, int width, int height) {
        if (textures[plane] == OpenGlUtils.NO_TEXTURE) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textures[plane] = ids[0];
        }
        GLES20.glActiveTexture(textureUnits[plane]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Rows are packed to the byte. With the default alignment of 4, an odd chroma width such
        // as 335 would be read with wrong row starts.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // glTexImage2D reads from the buffer's position, so it is rewound in case the caller
        // advanced it.
        data.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        // Resets the active unit to 0 so that later binds do not land on a plane's unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(OpenGlUtils.NO_TEXTURE, cubeBuffer, this.textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        // Bound on every draw, so the planes sit on their units whatever was bound there since the
        // last frame.
        GLES20.glUniform1f(widthRatioLocation, widthRatio);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(textureUnits[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(samplerLocations[i], samplers[i]);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < 3; i++) {
            if (textures[i] != OpenGlUtils.NO_TEXTURE) {
                // Deletes the one id at offset i. Resetting it to NO_TEXTURE makes a later upload
                // create a fresh texture instead of using a deleted one.
                GLES20.glDeleteTextures(1, textures, i);
                textures[i] = OpenGlUtils.NO_TEXTURE;
            }
        }
    }
}
