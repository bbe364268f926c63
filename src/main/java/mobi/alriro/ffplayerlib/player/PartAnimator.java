package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

/** Told on the main thread where the player is, to move what plays along with the video. */
public interface PartAnimator {

    void updatePartAnims(VideoPart videoPart);

    void playTime(long time, String timeText);

    void start();

    void stop();

    void pause();

    void resumePlay();

    /** Position in the whole project, 0 to 1000. */
    void playProgress(int progress);

    void playTimeInPart(int partIndex, double time);
}
