package mobi.alriro.ffplayerlib.player;

/** The view's renderer lost its texture for decoded frames: a new one is made. */
class RenderTextureCallback implements ShowVideoHandler.Callback {
    final OESPlayView view;

    RenderTextureCallback(OESPlayView view) {
        this.view = view;
    }

    @Override
    public void onTextureNotReady() {
        view.mGPUImage.getRenderer().createSurfaceTexture();
        view.requestRender();
    }
}
