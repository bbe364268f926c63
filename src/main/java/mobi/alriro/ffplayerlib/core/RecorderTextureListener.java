package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;

/**
 * Keeps the renderer's new external texture (it is also the outgoing side of a transition) and has
 * a decoder source draw into it.
 */
class RecorderTextureListener implements GPUImageRenderer.CreateTextureListener {
    final VideoRecorder4 owner;

    RecorderTextureListener(VideoRecorder4 owner) {
        this.owner = owner;
    }

    @Override
    public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
        owner.transTextureId = textureId;
        owner.transSurfaceTexture = surfaceTexture;
        if (owner.currentSource instanceof VideoDecoder) {
            ((VideoDecoder) owner.currentSource).setOutputSurface(surfaceTexture, textureId);
        }
    }
}
