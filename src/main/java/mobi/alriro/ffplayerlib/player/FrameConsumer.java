package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** Takes the frames that the player produces, in whichever form its current source gives them. */
public interface FrameConsumer {

    /** A new frame was decoded into the shared surface texture. */
    void refreshFrame();

    /** A new I420 frame: three planes, the luma stride, width and height. */
    void onFrameBuffers(ByteBuffer[] planes, int stride, int width, int height);

    void onBitmapReady(Bitmap bitmap);
}
