package nobo.svideop.lib.filter.gpu.transitions;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Mixes the outgoing clip (the input texture) into the incoming one (the "to" texture) by a
 * progress of 0..1, the time into the transition over its duration. A subclass gives the GLSL of
 * vec4 transition(vec2 uv), which reads progress, ratio (width / height), getFromColor(uv) and
 * getToColor(uv); uv has its origin at the bottom left. While a video is saved (save state 1) the
 * frames are drawn upside down, so uv is turned over for the effect's shape.
 */
public class GPUImageTransitionFilter extends GPUImageFilter {
    private static final String HEADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D toTexture;\n"
            + "uniform float progress;\n"
            + "uniform float ratio;\n"
            + "uniform float saveState;\n"
            + "vec2 turn(vec2 p) { return saveState > 0.5 ? vec2(p.x, 1.0 - p.y) : p; }\n"
            + "vec4 getFromColor(vec2 p) { return texture2D(inputImageTexture, turn(p)); }\n"
            + "vec4 getToColor(vec2 p) { return texture2D(toTexture, turn(p)); }\n";
    private static final String MAIN = "\nvoid main() { gl_FragColor = transition(turn(textureCoordinate)); }\n";

    private long duration = 1000;
    private float progress;
    private int saveState;
    private int toTexture = OpenGlUtils.NO_TEXTURE;
    private int progressLocation;
    private int ratioLocation;
    private int saveStateLocation;
    private int toTextureLocation;

    public GPUImageTransitionFilter(String transition) {
        super(NO_FILTER_VERTEX_SHADER, HEADER + transition + MAIN);
    }

    @Override
    public void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
        ratioLocation = GLES20.glGetUniformLocation(getProgram(), "ratio");
        saveStateLocation = GLES20.glGetUniformLocation(getProgram(), "saveState");
        toTextureLocation = GLES20.glGetUniformLocation(getProgram(), "toTexture");
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Time in ms since the transition began; times past the duration hold the end.
     */
    public void setTime(long time) {
        progress = duration > 0 ? Math.max(0f, Math.min(1f, (float) time / duration)) : 1f;
    }

    public float getProgress() {
        return progress;
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    public void setToTexture(int toTexture) {
        this.toTexture = toTexture;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glUniform1f(progressLocation, progress);
        int height = getOutputHeight();
        GLES20.glUniform1f(ratioLocation, height > 0 ? (float) getOutputWidth() / height : 1f);
        GLES20.glUniform1f(saveStateLocation, saveState);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toTexture);
        GLES20.glUniform1i(toTextureLocation, 3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
