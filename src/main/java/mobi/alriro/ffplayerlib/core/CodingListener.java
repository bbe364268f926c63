package mobi.alriro.ffplayerlib.core;

/** Told on the main thread how an export goes; progress runs from 0 to 1000. */
public interface CodingListener {

    void start();

    void codingProgress(int progress);

    void stop();

    void onError();
}
