package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.player.ShowVideoHandler;

/** The recorder's renderer has no texture for decoded frames: frames are read as YUV instead. */
class RecorderShowListener implements ShowVideoHandler.Callback {
    final VideoRecorder4 owner;

    RecorderShowListener(VideoRecorder4 owner) {
        this.owner = owner;
    }

    @Override
    public void onTextureNotReady() {
        owner.switchToSoftwareDecoding();
    }
}
