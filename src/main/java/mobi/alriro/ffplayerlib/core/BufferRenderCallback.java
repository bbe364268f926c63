/*
 * Decoder frame listener that asks the recorder's pixel buffer to render each time a frame
 * arrives.
 */
package mobi.alriro.ffplayerlib.core;

class BufferRenderCallback implements VideoDecoder.FrameListener {
    final VideoRecorder3 renderer;

    BufferRenderCallback(VideoRecorder3 renderer) {
        this.renderer = renderer;
    }

    public void onFrame() {
        renderer.pixelBuffer.renderInBuffer();
    }
}
