package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.player.ShowVideoHandler;

/** The recorder's renderer has no texture for decoded frames: frames are read as YUV instead. */
class PlayerCallback implements ShowVideoHandler.Callback {
    final VideoRecorder3 owner;

    PlayerCallback(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void onTextureNotReady() {
        owner.fallbackToSoftware();
    }
}
