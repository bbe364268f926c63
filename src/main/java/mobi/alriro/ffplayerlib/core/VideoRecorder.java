package mobi.alriro.ffplayerlib.core;

/** An export job: start writes the output and reports to the listener, stop cancels it. */
public interface VideoRecorder {

    void start(CodingListener listener);

    void stop();
}
