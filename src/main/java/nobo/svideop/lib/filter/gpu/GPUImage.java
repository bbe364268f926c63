package nobo.svideop.lib.filter.gpu;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;

/**
 * The renderer of a GPUImageView and the GL surface that shows it. A device without OpenGL ES 2.0
 * gets no surface: each render request then draws at once on the calling thread, where GL calls
 * do nothing, so queued work such as new textures and their listeners still runs.
 */
public class GPUImage {
    private final GPUImageRenderer renderer;
    private GLSurfaceView glSurfaceView;

    public GPUImage(Context context) {
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        renderer.setRenderRequest(new Runnable() {
            @Override
            public void run() {
                requestRender();
            }
        });
    }

    static boolean supportsOpenGLES2(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.requestRender();
    }

    /**
     * Stands in for the surface's size change when there is no surface.
     */
    void onSizeChanged(int width, int height) {
        if (glSurfaceView == null) {
            synchronized (renderer) {
                renderer.onSurfaceChanged(null, width, height);
            }
            requestRender();
        }
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        } else {
            synchronized (renderer) {
                renderer.onDrawFrame(null);
            }
        }
    }

    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        renderer.setImageBitmap(bitmap, false);
        requestRender();
    }
}
