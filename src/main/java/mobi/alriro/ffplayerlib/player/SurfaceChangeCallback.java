package mobi.alriro.ffplayerlib.player;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;

/** The view's surface changed size: the picture is placed again and redrawn. */
class SurfaceChangeCallback implements GPUImageRenderer.SurfaceChangeListener {
    final OESPlayView view;

    SurfaceChangeCallback(OESPlayView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        view.showVideoHandler.refreshTransform();
        view.requestRender();
    }
}
