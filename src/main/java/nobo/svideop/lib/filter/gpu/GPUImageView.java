/*
 * A FrameLayout that always creates a GPUImage and adds a full-size GLSurfaceView bound to its
 * renderer only when the device reports OpenGL ES 2.0. Size changes, filters and render requests
 * are all forwarded to that GPUImage.
 */
package nobo.svideop.lib.filter.gpu;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Shows a GPUImage's renderer on a GLSurfaceView that fills the view; mGPUImage is set before any
 * subclass field is initialised.
 */
public class GPUImageView extends FrameLayout {
    public GPUImage mGPUImage;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The GPUImage is created before the version check, so mGPUImage is never null, even when
        // no surface is added.
        mGPUImage = new GPUImage(context);
        if (GPUImage.supportsOpenGLES2(context)) {
            GLSurfaceView surfaceView = new GLSurfaceView(context);
            addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mGPUImage.setGLSurfaceView(surfaceView);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a surface, this is the only way the renderer learns its output size; with a
        // surface, GPUImage ignores it and the surface reports its own size.
        mGPUImage.onSizeChanged(w, h);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public void requestRender() {
        mGPUImage.requestRender();
    }
}
