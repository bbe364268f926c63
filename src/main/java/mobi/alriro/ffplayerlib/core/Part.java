package mobi.alriro.ffplayerlib.core;

/** Something placed on the timeline between two times in ms. */
public interface Part {

    long getStartTime();

    long getEndTime();

    boolean contains(long time);
}
