package mobi.alriro.ffplayerlib.core;

/** A frame reached the decoder's texture: the renderer draws it. */
class RecorderDecodeListener implements VideoDecoder.FrameListener {
    final VideoRecorder4 owner;

    RecorderDecodeListener(VideoRecorder4 owner) {
        this.owner = owner;
    }

    @Override
    public void onFrame() {
        owner.renderer.onDrawFrame(null);
    }
}
