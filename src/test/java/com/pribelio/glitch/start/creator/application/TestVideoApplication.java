package com.pribelio.glitch.start.creator.application;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * The application of the tests and of the start harness: Robolectric takes this Test-named class
 * in VideoApplication's place. Robolectric's native runtime looks up its java.nio classes once, on
 * the process's first Bitmap buffer copy, with the JNIEnv that each caller leaves in one global:
 * two threads making their first copies at once (the time line's two thumbnail loaders) swap it
 * under the lookup, which then fails and aborts the JVM. So the first copy is made here, on the
 * main thread, before the app starts any thread.
 */
public class TestVideoApplication extends VideoApplication {

    @Override
    public void onCreate() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565).copyPixelsToBuffer(ByteBuffer.allocate(2));
        super.onCreate();
    }
}
