/*
 * Builds one external texture wrapped in a SurfaceTexture when the GL surface is created, then on
 * each frame clears to black, latches the newest decoded image and draws it on a strip that covers
 * the viewport. A surface made again replaces the SurfaceTexture, so a decoder must fetch it anew.
 * onPause and onResume only switch drawing off and on, and the black clear still runs while
 * paused.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws an external (OES) texture over the whole view. A decoder writes into the surface texture
 * that getSurfaceTexture gives once the GL surface exists; each new frame is drawn.
 */
public class VideoRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";
    /**
     * Four interleaved vertices of x, y, s, t in strip order: bottom-left (-1,-1 / 0,0),
     * bottom-right, top-left, top-right (1,1 / 1,1).
     */
    private static final float[] VERTICES = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    private SurfaceTexture surfaceTexture;
    /**
     * Texture matrix read from the SurfaceTexture every frame, so the frame's orientation and crop
     * are applied when sampling.
     */
    private final float[] transform = new float[16];
    /**
     * Direct buffer in native byte order, as GL reads client vertex arrays; 16 floats take 64
     * bytes, and its position is reset before each use.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(VERTICES.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(VERTICES);
    private int program;
    private int textureId;
    /**
     * Written by whoever calls onPause or onResume and read on the GL thread in onDrawFrame, hence
     * volatile.
     */
    private volatile boolean paused;

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A second call would otherwise leak the earlier SurfaceTexture; a decoder still writing
        // to it must take the new one.
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        // Linked here, on the GL thread, so onDrawFrame can use the program directly.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
    }

    /**
     * Creates, loads and compiles one shader of the given type and returns its handle for
     * attaching.
     */
    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad spans the whole viewport, so the picture is stretched to the view's shape.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Paused or before the surface exists, the view stays black and no frame is taken from the
        // SurfaceTexture.
        if (paused || surfaceTexture == null) {
            return;
        }
        // Latches the newest frame into the external texture; this needs the GL context, which
        // onDrawFrame has.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transform);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Both attributes read one buffer with a 16-byte stride (4 floats per vertex): position
        // starts at float 0, the texture coordinate at float 2.
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(2);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(coordinate);
        // Uploaded without transpose, as SurfaceTexture gives the matrix column-major like GL
        // expects.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "textureTransform"), 1, false, transform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The sampler reads unit 0, the unit the texture was just bound on.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
