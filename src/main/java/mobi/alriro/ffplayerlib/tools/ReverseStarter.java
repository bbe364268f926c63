/*
 * Starts a reverse job by passing itself and the listener to a new ReverseLaunchThread, so start
 * returns at once.
 */
package mobi.alriro.ffplayerlib.tools;

import android.os.Handler;

import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;

public class ReverseStarter implements VideoRecorder {

    private CodingListener callback;
    VideoProject session;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object.
     */
    Handler handler = new Handler();

    public ReverseStarter(VideoProject session) {
        this.session = session;
    }

    @Override
    public void start(CodingListener listener) {
        callback = listener;

        (new ReverseLaunchThread(this, listener)).start();
    }

    @Override
    public void stop() {

    }
}
