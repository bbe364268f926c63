/*
 * Callers on any thread queue GL work with runOnDraw. Each onDrawFrame clears the target, drains
 * that queue, latches the newest decoder frame and then draws. Without a transition, the filter
 * draws the input straight to defaultFrameBuffer. With one, two offscreen framebuffers of the
 * output size receive the "from" clip and the current clip, and the transition filter combines
 * them onto defaultFrameBuffer. A new output size is pushed to the filter and drops the offscreen
 * buffers, so they are rebuilt at that size.
 */
package nobo.svideop.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;

/**
 * Draws the filter over its input: a bitmap set with setImageBitmap, else the external (OES)
 * texture that a decoder writes through the SurfaceTexture made by createSurfaceTexture. While a
 * transition is set, the outgoing clip's "from" texture goes through the transition's group, the
 * current input through the filter, and the transition filter mixes the two.
 * GL work is queued with runOnDraw and done in onDrawFrame, on the thread that owns the context.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    /**
     * Marks an empty texture slot; the input choice in onDrawFrame and deleteTexture both test for
     * it.
     */
    public static final int NO_IMAGE = -1;
    /**
     * A full-viewport quad in clip space, in bottom-left, bottom-right, top-left, top-right order.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public interface CreateTextureListener {
        void onCreate(int textureId, SurfaceTexture surfaceTexture);
    }

    public interface SurfaceChangeListener {
        void onSurfaceChanged(int width, int height);
    }

    private GPUImageFilter filter;
    private int glTextureId = NO_IMAGE;
    private int surfaceTextureId = NO_IMAGE;
    private SurfaceTexture mSurfaceTexture;
    private int transTextureId = NO_IMAGE;
    private SurfaceTexture transSurfaceTexture;
    /**
     * Both are written by setTransition and releaseTransition on caller threads and read by the
     * drawing thread. onDrawFrame reads each once into a local, so a release during a frame cannot
     * null them halfway through.
     */
    private volatile GPUImageTransitionFilter transitionFilter;
    private volatile GPUImageFilterGroup transitionGroup;
    /**
     * Null until the first transition frame needs them. Index 0 receives the "from" clip and index
     * 1 the current clip.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private int defaultFrameBuffer = 0;
    /**
     * Zero until onSurfaceChanged runs; prepare and createFrameBuffers use whatever values are
     * current.
     */
    private int outputWidth;
    private int outputHeight;
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    /**
     * Used only by the final transition pass, which reads the offscreen textures. setRotation
     * never touches it.
     */
    private final FloatBuffer glFlipTextureBuffer;
    /**
     * LinkedList is not thread-safe, so every access goes through the queue's own monitor.
     */
    private final Queue<Runnable> runOnDraw = new LinkedList<>();
    private CreateTextureListener createTextureListener;
    private SurfaceChangeListener surfaceChangeListener;
    private Runnable renderRequest;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        glCubeBuffer = floatBuffer(CUBE);
        glTextureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        glFlipTextureBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in a direct buffer with native byte order, because GL reads vertex
        // data from native memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is reset to 0 so GL reads the coordinates from the start.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * A new context makes the filter build its program again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // destroy drops the program that belonged to the lost context and clears the filter's init
        // flag, so ifNeedInit compiles the program again in the new one.
        filter.destroy();
        filter.ifNeedInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The program is made current first because a filter may set uniforms when its size
        // changes.
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        // The offscreen buffers were sized for the old output. Freeing them makes
        // createFrameBuffers rebuild them at this size on the next transition frame.
        destroyFrameBuffers();
        // The listener runs on the thread that called this method: the GL thread, or the caller's
        // thread when there is no surface.
        if (surfaceChangeListener != null) {
            surfaceChangeListener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks run after the clear and before any drawing, so a filter or texture set in
        // this frame is already used in this frame.
        runAll();
        if (mSurfaceTexture != null) {
            // Latches the newest decoder frame into the external texture; this must happen on the
            // thread that owns the context.
            mSurfaceTexture.updateTexImage();
        }
        // A bitmap takes priority: with glTextureId 5 and surfaceTextureId 7, texture 5 is drawn.
        // If both slots are NO_IMAGE, the input is -1.
        int input = glTextureId != NO_IMAGE ? glTextureId : surfaceTextureId;
        GPUImageTransitionFilter transition = transitionFilter;
        GPUImageFilterGroup group = transitionGroup;
        // A transition with no "from" texture yet still draws only the current clip in a single
        // pass.
        if (transition == null || transTextureId == NO_IMAGE) {
            filter.onDraw(input, glCubeBuffer, glTextureBuffer);
            return;
        }
        if (transSurfaceTexture != null) {
            transSurfaceTexture.updateTexImage();
        }
        // Does nothing after the first call, until onSurfaceChanged frees the buffers.
        createFrameBuffers();
        // Without a group, the main filter runs twice in this frame, once for each clip.
        GPUImageFilter from = group != null ? group : filter;
        // Neither filter is initialised or sized by setFilter or onSurfaceChanged, so both are
        // readied here on every transition frame.
        prepare(from);
        prepare(transition);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        from.onDraw(transTextureId, glCubeBuffer, glTextureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[1]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The same filter that drew the plain single-pass path now draws the current clip into the
        // second buffer.
        filter.onDraw(input, glCubeBuffer, glTextureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
        // The "from" clip goes in as the first input and the current clip as the "to" texture,
        // drawn with the flipped coordinates onto defaultFrameBuffer.
        transition.setToTexture(frameBufferTextures[1]);
        transition.onDraw(frameBufferTextures[0], glCubeBuffer, glFlipTextureBuffer);
    }

    /**
     * Initialises the filter lazily and resizes it only when the output size differs, so repeated
     * frames cost only two comparisons.
     */
    private void prepare(GPUImageFilter f) {
        f.ifNeedInit();
        if (f.getOutputWidth() != outputWidth || f.getOutputHeight() != outputHeight) {
            f.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    private void createFrameBuffers() {
        if (frameBuffers != null) {
            return;
        }
        frameBuffers = new int[2];
        frameBufferTextures = new int[2];
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        GLES20.glGenTextures(2, frameBufferTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // The storage is allocated empty at the output size at the moment of creation; the
            // passes draw into it afterwards.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            setTextureParameters(GLES20.GL_TEXTURE_2D);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
        }
        // Restores the unbound texture and the default framebuffer so the creation calls leave no
        // state behind for the passes that follow.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFrameBuffer);
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(2, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            // Nulling the arrays is what lets createFrameBuffers rebuild them.
            frameBuffers = null;
            frameBufferTextures = null;
        }
    }

    /**
     * Linear filtering with clamp-to-edge wrapping; external OES textures accept only
     * clamp-to-edge.
     */
    private static void setTextureParameters(int target) {
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * A new texture for a SurfaceTexture to write into; it is unbound afterwards so no texture
     * target stays bound.
     */
    private static int createExternalTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textures[0];
    }

    /**
     * Frees a texture unless the other one (a recorder may hand the current texture over as the
     * "from" texture) still uses it.
     */
    private static void deleteTexture(int id, SurfaceTexture surfaceTexture, int otherId) {
        // With surfaceTextureId 7 and transTextureId 7, recreating either slot leaves texture 7
        // and its SurfaceTexture alive for the other slot.
        if (id == NO_IMAGE || id == otherId) {
            return;
        }
        if (surfaceTexture != null) {
            // The SurfaceTexture is released before its GL texture is deleted.
            surfaceTexture.release();
        }
        GLES20.glDeleteTextures(1, new int[]{id}, 0);
    }

    /**
     * Takes one task at a time under the lock and runs it outside the lock. Tasks queued
     * meanwhile, even by a running task, are drained in the same frame, and producers never wait
     * for a task to finish.
     */
    private void runAll() {
        while (true) {
            Runnable task;
            synchronized (runOnDraw) {
                task = runOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    /**
     * Tasks run in FIFO order, and only at the next onDrawFrame; without a render request they
     * wait in the queue.
     */
    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * Set by the view that shows this renderer, so queued texture work gets a frame to run in.
     */
    public void setRenderRequest(Runnable renderRequest) {
        this.renderRequest = renderRequest;
    }

    /**
     * Does nothing until setRenderRequest has been called.
     */
    private void requestRender() {
        if (renderRequest != null) {
            renderRequest.run();
        }
    }

    /**
     * The swap happens on the drawing thread, where the old filter can be destroyed. Passing the
     * current filter again does not destroy it, but it is still made current and resized.
     * GPUImage.setFilter follows this call with a render request.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter oldFilter = filter;
                filter = newFilter;
                if (oldFilter != null && oldFilter != newFilter) {
                    oldFilter.destroy();
                }
                filter.ifNeedInit();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    /**
     * A null bitmap is ignored. The recycle check runs again inside the task because the bitmap
     * may be recycled after queuing. The current glTextureId is passed in so the library can reuse
     * it.
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    glTextureId = OpenGlUtils.loadTexture(bitmap, glTextureId, recycle);
                }
            }
        });
    }

    /**
     * Afterwards onDrawFrame falls back to the decoder texture as input.
     */
    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
                glTextureId = NO_IMAGE;
            }
        });
    }

    public void setCreateTextureListener(CreateTextureListener listener) {
        this.createTextureListener = listener;
    }

    public void setSurfaceChangeListener(SurfaceChangeListener listener) {
        this.surfaceChangeListener = listener;
    }

    /**
     * Replaces the decoder's texture with a new one and hands it to the texture listener.
     */
    public void createSurfaceTexture() {
        // The old decoder texture is freed first unless it is also the "from" texture. The
        // listener is called on the drawing thread, inside the frame.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteTexture(surfaceTextureId, mSurfaceTexture, transTextureId);
                surfaceTextureId = createExternalTexture();
                mSurfaceTexture = new SurfaceTexture(surfaceTextureId);
                if (createTextureListener != null) {
                    createTextureListener.onCreate(surfaceTextureId, mSurfaceTexture);
                }
            }
        });
        // Asks for a frame so the task runs soon; without a surface, it runs at once on this
        // thread.
        requestRender();
    }

    /**
     * No render request is made here, so the release waits for the next frame.
     */
    public void releaseSurfaceTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteTexture(surfaceTextureId, mSurfaceTexture, transTextureId);
                surfaceTextureId = NO_IMAGE;
                mSurfaceTexture = null;
            }
        });
    }

    /**
     * Makes the second texture that holds the outgoing clip during a transition; the listener, when
     * given, gets it like the decoder's.
     */
    public void createFromSurfaceTexture(final CreateTextureListener listener) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Skips freeing when the old "from" texture is the current decoder texture.
                deleteTexture(transTextureId, transSurfaceTexture, surfaceTextureId);
                transTextureId = createExternalTexture();
                transSurfaceTexture = new SurfaceTexture(transTextureId);
                if (listener != null) {
                    listener.onCreate(transTextureId, transSurfaceTexture);
                }
            }
        });
        requestRender();
    }

    public void releaseFromSurfaceTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteTexture(transTextureId, transSurfaceTexture, surfaceTextureId);
                transTextureId = NO_IMAGE;
                transSurfaceTexture = null;
            }
        });
    }

    /**
     * The current clip's texture becomes the "from" texture and the spare one takes the next clip.
     */
    public void swapTransTexture() {
        // The ids are exchanged directly on the caller's thread, with no GL call, so no texture is
        // created or freed. Starting from surface 7 and trans 9, the result is surface 9 and trans
        // 7. If trans is NO_IMAGE, the current slot becomes NO_IMAGE.
        int id = surfaceTextureId;
        SurfaceTexture texture = mSurfaceTexture;
        surfaceTextureId = transTextureId;
        mSurfaceTexture = transSurfaceTexture;
        transTextureId = id;
        transSurfaceTexture = texture;
    }

    public int getSurfaceTextureID() {
        return surfaceTextureId;
    }

    public SurfaceTexture getmSurfaceTexture() {
        return mSurfaceTexture;
    }

    public SurfaceTexture getTransSurfaceTexture() {
        return transSurfaceTexture;
    }

    /**
     * Lets a caller hand in a texture made elsewhere. This setter and setTransSurfaceTexture
     * assign at once rather than queuing.
     */
    public void setTransTextureId(int transTextureId) {
        this.transTextureId = transTextureId;
    }

    public void setTransSurfaceTexture(SurfaceTexture transSurfaceTexture) {
        this.transSurfaceTexture = transSurfaceTexture;
    }

    /**
     * group is the outgoing clip's filter; without one the current filter draws both clips.
     */
    public void setTransition(GPUImageTransitionFilter transition, GPUImageFilterGroup group) {
        // The previous pair is destroyed on the drawing thread, and the new pair is initialised
        // lazily by prepare. The group is written before the filter, so a frame that reads the new
        // volatile filter also sees the new group.
        releaseTransition();
        transitionGroup = group;
        transitionFilter = transition;
    }

    public GPUImageTransitionFilter getTransitionFilter() {
        return transitionFilter;
    }

    public void releaseTransition() {
        // The pair is captured and then nulled at once, so frames stop using it; destroy needs the
        // GL context, so it is queued.
        final GPUImageTransitionFilter transition = transitionFilter;
        final GPUImageFilterGroup group = transitionGroup;
        transitionFilter = null;
        transitionGroup = null;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (transition != null) {
                    transition.destroy();
                }
                if (group != null) {
                    group.destroy();
                }
            }
        });
    }

    /**
     * The frame buffer that frames are drawn into, 0 being the surface's own.
     */
    public void setDefaultFrameBuffer(int defaultFrameBuffer) {
        // onDrawFrame binds this buffer at the start of each frame and again for the transition's
        // final pass.
        this.defaultFrameBuffer = defaultFrameBuffer;
    }

    /**
     * Rewrites glTextureBuffer in place on the caller's thread; clear resets its position and
     * limit before the put. Only the passes that use glTextureBuffer are rotated.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coordinates = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        glTextureBuffer.clear();
        glTextureBuffer.put(coordinates).position(0);
    }
}
