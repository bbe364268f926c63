package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;

/** Keeps the renderer's new external texture and has a decoder source draw into it. */
class TextureCreateListener implements GPUImageRenderer.CreateTextureListener {
    final VideoRecorder3 owner;

    TextureCreateListener(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
        owner.textureId = textureId;
        owner.surfaceTexture = surfaceTexture;
        if (owner.currentSource instanceof VideoDecoder) {
            ((VideoDecoder) owner.currentSource).setOutputSurface(surfaceTexture, textureId);
        }
    }
}
