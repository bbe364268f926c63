/*
 * Every setter for input, background or filters stores its value and then calls updateFilter,
 * which builds a fresh group in a fixed order. That group goes to the renderer unless installed is
 * false, as it is on a clone. The input stage switches lazily: setFrameBuffers picks the YUV
 * filter and updateFrame the external-texture one, and each rebuilds only when the mode changes.
 * Placement takes three steps: the set...Transform methods only store numbers, update...Matrix
 * turns them into matrices, and refreshTransform (called directly or from setVideoSize) composes
 * them into the transform filter.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import nobo.svideop.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * Builds and drives the renderer's filter chain for one video: the frame (I420 planes, or the
 * decoder's external texture), placed by the part's size, rotation, mirror, crop and pan, over the
 * background picture, then the part's filter, the effect filter and the vignette. A clone builds
 * its own chain without installing it (the outgoing side of a transition).
 */
public class ShowVideoHandler implements Cloneable {

    /** Told when decoded frames are to be shown but the renderer has no texture for them. */
    public interface Callback {
        void onTextureNotReady();
    }

    /**
     * Mixes the background under the video by the video's alpha. Alpha 1 shows only video and
     * alpha 0 only background; alpha 0.25 gives a quarter video and three quarters background. The
     * output alpha is always 1.
     */
    private static final String BEHIND_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main() {\n"
            + "    lowp vec4 video = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 back = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = vec4(mix(back.rgb, video.rgb, video.a), 1.0);\n"
            + "}";
    /**
     * A decoder's external texture can be sampled only through samplerExternalOES with this
     * extension enabled, which a plain sampler2D shader cannot do.
     */
    private static final String OES_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /** Draws the decoder's external texture. */
    private static class OesInputFilter extends GPUImageFilter {
        /**
         * Kept from onDraw so that onDrawArraysPre, which takes no arguments, can bind it as the
         * external texture.
         */
        private int textureId;

        OesInputFilter() {
            super(NO_FILTER_VERTEX_SHADER, OES_SHADER);
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            this.textureId = textureId;
            // Passing -1 stops the base class from binding the id as a 2D texture; the real id is
            // bound as external in onDrawArraysPre.
            super.onDraw(-1, cubeBuffer, textureBuffer);
        }

        @Override
        protected void onDrawArraysPre() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // Unit 0 matches the glActiveTexture call above.
            GLES20.glUniform1i(getUniformTexture(), 0);
        }
    }

    private final GPUImageRenderer renderer;
    /**
     * Only flips the sign of the y scale in refreshTransform.
     */
    private final boolean offscreen;
    private final Callback callback;
    /**
     * True for a handler made by a constructor. A clone sets it false, so its updateFilter never
     * replaces the renderer's filter.
     */
    private boolean installed = true;

    private GPUImageYUV420PFilter yuvFilter;
    private GPUImageFilter oesFilter;
    /**
     * Chooses the chain's first stage: true means I420 planes, false means the external texture.
     * Only setFrameBuffers, updateFrame and refreshSurface change it.
     */
    private boolean yuvInput;
    private GPUImageTransformFilter transformFilter = new GPUImageTransformFilter();
    private GPUImageFilter videoFilter;
    private GPUImageFilter effectFilter;
    private GPUImageTwoInputFilter backgroundFilter;
    private Bitmap background;
    private boolean useBgBlur;
    private boolean useVignette;
    private GPUImageFilterGroup filterGroup;

    /**
     * Sizes are in pixels and rotations in degrees; refreshTransform adds the two rotations
     * together.
     */
    private int srcWidth, srcHeight, outWidth, outHeight, srcRotation, partRotation;
    private boolean mirror, flip;
    /**
     * The share of the decoded frame's width and height that holds picture; the setters turn zero
     * or negative values into 1.
     */
    private float validWidthScale = 1, validHeightScale = 1;
    private float cropScale = 1, cropX, cropY, cropRotateZ, cropRotateX, cropRotateY;
    private float videoX, videoY, videoScale = 1, videoRotate;
    private float[] cropMatrix = new float[16];
    private float[] videoMatrix = new float[16];
    private int cropLineMode;
    /**
     * While true, updateFrame returns without doing anything; only setFrameBuffers clears it.
     */
    private volatile boolean paused;

    public ShowVideoHandler(GPUImageRenderer renderer, Callback callback) {
        this(renderer, false, callback);
    }

    public ShowVideoHandler(GPUImageRenderer renderer, boolean offscreen, Callback callback) {
        this.renderer = renderer;
        this.offscreen = offscreen;
        this.callback = callback;
        // Ignoring the aspect ratio leaves all scaling to the matrix from refreshTransform, which
        // already maps pixels to clip space.
        transformFilter.setIgnoreAspectRatio(true);
        Matrix.setIdentityM(cropMatrix, 0);
        Matrix.setIdentityM(videoMatrix, 0);
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    /** The same settings with a chain of its own, which is built but not installed. */
    @Override
    public ShowVideoHandler clone() {
        try {
            // super.clone copies every field, GL filters included. Nulling those makes the copy's
            // updateFilter create its own input and background filters. The video filter, the
            // effect filter and the background bitmap stay shared with the original.
            ShowVideoHandler copy = (ShowVideoHandler) super.clone();
            copy.installed = false;
            copy.yuvFilter = null;
            copy.oesFilter = null;
            copy.backgroundFilter = null;
            copy.filterGroup = null;
            copy.transformFilter = new GPUImageTransformFilter();
            copy.transformFilter.setIgnoreAspectRatio(true);
            // The matrices are copied so that later updates on one handler do not change the
            // other.
            copy.cropMatrix = cropMatrix.clone();
            copy.videoMatrix = videoMatrix.clone();
            // Builds the copy's placement from the copied sizes and matrices. Its filterGroup
            // stays null until its updateFilter or getFilterGroup runs.
            copy.refreshTransform();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable; it is rethrown unchecked so
            // clone needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    // --- input -------------------------------------------------------------------------------

    public void setFrameBuffers(ByteBuffer[] planes, int stride, int width, int height) {
        paused = false;
        // The chain is rebuilt only on the first YUV frame or after a switch from the external
        // texture; later frames only upload planes.
        if (!yuvInput || yuvFilter == null) {
            yuvInput = true;
            updateFilter();
        }
        // Expects at least three buffers, in Y, U, V order.
        yuvFilter.buildTextures(planes[0], planes[1], planes[2], stride, width, height);
    }

    public void updateYuvFrame(ByteBuffer[] planes, int stride, int width, int height) {
        setFrameBuffers(planes, stride, width, height);
    }

    /** A decoded frame waits in the renderer's surface texture. */
    public void updateFrame() {
        if (paused) {
            return;
        }
        // Without a surface texture the frame cannot be drawn, so the callback is asked for one
        // and nothing else changes; the next call tries again.
        if (renderer.getmSurfaceTexture() == null) {
            if (callback != null) {
                callback.onTextureNotReady();
            }
            return;
        }
        // The chain is rebuilt only when switching away from YUV or before the external-texture
        // filter exists.
        if (yuvInput || oesFilter == null) {
            yuvInput = false;
            updateFilter();
        }
    }

    /** The source's texture was made anew: the chain is built again for it. */
    public void refreshSurface() {
        // Picks the input by whether a surface texture exists now: none means YUV planes.
        yuvInput = renderer.getmSurfaceTexture() == null;
        updateFilter();
    }

    // --- placement ---------------------------------------------------------------------------

    public void setVideoLayout(float srcWidth, float srcHeight, float outWidth, float outHeight,
                               int srcRotation, int partRotation, boolean mirror, boolean flip) {
        // Float sizes are truncated toward zero, so 1279.9 becomes 1279.
        setVideoSize((int) srcWidth, (int) srcHeight, (int) outWidth, (int) outHeight, srcRotation, partRotation, mirror, flip);
    }

    public void setVideoSize(int srcWidth, int srcHeight, int outWidth, int outHeight,
                             int srcRotation, int partRotation, boolean mirror, boolean flip) {
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.srcRotation = srcRotation;
        this.partRotation = partRotation;
        this.mirror = mirror;
        this.flip = flip;
        refreshTransform();
    }

    public void setValidWidthScale(float scale) {
        // refreshTransform divides by this value, so zero or negative becomes 1. A new value takes
        // effect only at the next refreshTransform.
        validWidthScale = scale > 0 ? scale : 1;
    }

    public void setValidHeightScale(float scale) {
        validHeightScale = scale > 0 ? scale : 1;
    }

    /** Crop: zoom, shift as fractions of the output, and turns in degrees. */
    public void setCropTransform(float scale, float x, float y, float rotateZ, float rotateX, float rotateY) {
        // Only stored: updateCropMatrix and then refreshTransform must run before it reaches the
        // picture.
        cropScale = scale;
        cropX = x;
        cropY = y;
        cropRotateZ = rotateZ;
        cropRotateX = rotateX;
        cropRotateY = rotateY;
    }

    /** Pan of the whole picture: shift as fractions of the output, zoom and turn in degrees. */
    public void setVideoTransform(float x, float y, float scale, float rotate) {
        // Only stored: updateVideoMatrix and then refreshTransform must run before it reaches the
        // picture.
        videoX = x;
        videoY = y;
        videoScale = scale;
        videoRotate = rotate;
    }

    public void updateCropMatrix() {
        Matrix.setIdentityM(cropMatrix, 0);
        // Fractions become pixels, so cropX 0.1 with outWidth 1080 shifts 108 px. The y value is
        // negated so that a positive fraction moves the picture down, since GL's y axis points up.
        Matrix.translateM(cropMatrix, 0, cropX * outWidth, -cropY * outHeight, 0);
        // Z is negated to match the flipped y axis, so positive degrees turn clockwise on screen.
        Matrix.rotateM(cropMatrix, 0, -cropRotateZ, 0, 0, 1);
        Matrix.rotateM(cropMatrix, 0, cropRotateX, 1, 0, 0);
        Matrix.rotateM(cropMatrix, 0, cropRotateY, 0, 1, 0);
        // The scale is applied last in the build, so it acts first on the picture and zooms it
        // about its centre.
        Matrix.scaleM(cropMatrix, 0, cropScale, cropScale, 1);
    }

    public void updateVideoMatrix() {
        Matrix.setIdentityM(videoMatrix, 0);
        Matrix.translateM(videoMatrix, 0, videoX * outWidth, -videoY * outHeight, 0);
        Matrix.rotateM(videoMatrix, 0, -videoRotate, 0, 0, 1);
        Matrix.scaleM(videoMatrix, 0, videoScale, videoScale, 1);
    }

    /** Applies size, rotation, mirror, crop and pan to the picture. */
    public void refreshTransform() {
        // Nothing is placed until all four sizes are positive; until then the previous transform
        // stays.
        if (srcWidth <= 0 || srcHeight <= 0 || outWidth <= 0 || outHeight <= 0) {
            return;
        }
        int rotation = srcRotation + partRotation;
        // A turn of 90 or 270 degrees swaps the width and height shown on screen. Negative sums
        // work as well, because -90 % 180 is -90, which is nonzero.
        boolean turned = rotation % 180 != 0;
        float shownWidth = turned ? srcHeight : srcWidth;
        float shownHeight = turned ? srcWidth : srcHeight;
        // Fits the picture inside the output. A 1920x1080 source turned 90 degrees shows
        // 1080x1920; in a 1080x1920 output that gives min(1, 1) = 1. Unturned in 1080x1080 it
        // gives min(0.5625, 1) = 0.5625.
        float fit = Math.min(outWidth / shownWidth, outHeight / shownHeight);
        float[] m = new float[16];
        float[] t = new float[16];
        // The steps act on the quad in reverse of the order they are written. The unit quad is
        // sized to source pixels and shifted, mirrored, turned, fitted, cropped and panned, then
        // scaled from pixels to clip space.
        Matrix.setIdentityM(m, 0);
        // Read back from an offscreen buffer, rows come bottom first: drawn upside down there.
        Matrix.scaleM(m, 0, 2f / outWidth, (offscreen ? -2f : 2f) / outHeight, 1);
        // The pan comes after the crop on the picture, so it moves the cropped picture as a whole.
        Matrix.multiplyMM(t, 0, m, 0, videoMatrix, 0);
        Matrix.multiplyMM(m, 0, t, 0, cropMatrix, 0);
        Matrix.scaleM(m, 0, fit, fit, 1);
        Matrix.rotateM(m, 0, -rotation, 0, 0, 1);
        // Mirror negates x and flip negates y, both in source axes before the turn.
        Matrix.scaleM(m, 0, mirror ? -1 : 1, flip ? -1 : 1, 1);
        // Only the valid share of the frame holds picture: the quad is widened so that share
        // fills the picture's place.
        Matrix.translateM(m, 0, srcWidth * (1 / validWidthScale - 1) / 2, -srcHeight * (1 / validHeightScale - 1) / 2, 0);
        // The unit quad spans -1 to 1, so half the size gives pixels. With srcWidth 1920 and a
        // valid share of 0.5, the quad is 3840 wide; after the 960 px shift above, its left half
        // spans -960 to 960.
        Matrix.scaleM(m, 0, srcWidth / validWidthScale / 2, srcHeight / validHeightScale / 2, 1);
        transformFilter.setTransform3D(m);
    }

    /** How much the fitted picture must grow to fill the whole output. */
    public float getAutoScaleCrop() {
        // The ratio of cover to fit. A 1920x1080 source in a 1080x1080 output gives x 0.5625 and y
        // 1, so about 1.78. It is 1 when the sizes are unset or the aspect ratios match.
        if (srcWidth <= 0 || srcHeight <= 0 || outWidth <= 0 || outHeight <= 0) {
            return 1;
        }
        boolean turned = (srcRotation + partRotation) % 180 != 0;
        float shownWidth = turned ? srcHeight : srcWidth;
        float shownHeight = turned ? srcWidth : srcHeight;
        float x = outWidth / shownWidth, y = outHeight / shownHeight;
        return Math.max(x, y) / Math.min(x, y);
    }

    public void setCropLineMode(int mode) {
        cropLineMode = mode;
    }

    public void setClearFrame(boolean clear) {
        if (clear) {
            // Queued to run at the renderer's next draw. Passing false queues nothing and does not
            // cancel a clear already queued.
            renderer.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    GLES20.glClearColor(0, 0, 0, 1);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }
            });
        }
    }

    // --- background and filters --------------------------------------------------------------

    public void setBgImage(Bitmap bitmap) {
        setBackgroundBitmap(bitmap);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        background = bitmap;
        // A new picture turns blur off, so that the picture is shown.
        useBgBlur = false;
        updateFilter();
    }

    /** The blurred frame is the background: no picture is drawn behind the video. */
    public void setUseBgBlur(boolean blur) {
        useBgBlur = blur;
        updateFilter();
    }

    public void setBlurBackground(boolean blur) {
        setUseBgBlur(blur);
    }

    public void setUseVignetteFilter(boolean use) {
        useVignette = use;
        updateFilter();
    }

    public void setVideoFilter(GPUImageFilter filter) {
        videoFilter = filter;
        updateFilter();
    }

    public void setFilter(GPUImageFilter filter) {
        setVideoFilter(filter);
    }

    public void setFilterGroup(GPUImageFilterGroup group) {
        setVideoFilter(group);
    }

    public void setEffectFilter(GPUImageFilter filter) {
        effectFilter = filter;
        updateFilter();
    }

    /**
     * Builds a chain on first use. On a clone this hands back its chain without touching the
     * renderer.
     */
    public GPUImageFilterGroup getFilterGroup() {
        if (filterGroup == null) {
            updateFilter();
        }
        return filterGroup;
    }

    public void initFilters() {
        updateFilter();
    }

    public void buildFilterGroup() {
        updateFilter();
    }

    /** Builds the chain from the current settings and, unless this is a clone, installs it. */
    public synchronized void updateFilter() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (yuvInput) {
            // The input filters are made once and reused by each new group.
            if (yuvFilter == null) {
                yuvFilter = new GPUImageYUV420PFilter(GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
            }
            group.addFilter(yuvFilter);
        } else {
            if (oesFilter == null) {
                oesFilter = new OesInputFilter();
            }
            group.addFilter(oesFilter);
        }
        group.addFilter(transformFilter);
        // A recycled bitmap can no longer be drawn, so the chain is built without the background.
        if (background != null && !useBgBlur && !background.isRecycled()) {
            if (backgroundFilter == null) {
                backgroundFilter = new GPUImageTwoInputFilter(BEHIND_SHADER);
            }
            // The bitmap is set again on every rebuild, so the cached filter always holds the
            // current background.
            backgroundFilter.setBitmap(background);
            group.addFilter(backgroundFilter);
        }
        if (videoFilter != null) {
            group.addFilter(videoFilter);
        }
        if (effectFilter != null) {
            group.addFilter(effectFilter);
        }
        if (useVignette) {
            group.addFilter(new GPUImageVignetteFilter(0.3f));
        }
        filterGroup = group;
        // A clone keeps its group in filterGroup without handing it to the renderer.
        if (installed) {
            renderer.setFilter(group);
        }
    }

    // --- lifetime ----------------------------------------------------------------------------

    /** Frees the chain's GL objects; to be called on the GL thread. */
    public void releaseFilters() {
        if (filterGroup != null) {
            // Destroying the group frees the GL objects of each member filter, including the
            // cached input filters and the shared video and effect filters.
            filterGroup.destroy();
        }
    }

    public void releaseTextures() {
        renderer.releaseSurfaceTexture();
    }

    /** Stops showing frames until new ones are set. */
    public void pause() {
        // This blocks only updateFrame; a YUV frame from setFrameBuffers clears it.
        paused = true;
    }

    public void release() {
        // Only drops references; the chain already installed stays on the renderer.
        paused = true;
        background = null;
        videoFilter = null;
        effectFilter = null;
    }
}
