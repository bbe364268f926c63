/*
 * Gives every PartAnimator callback an empty body, so an implementation overrides only the calls
 * it reacts to and the rest silently drop their arguments.
 */
package mobi.alriro.ffplayerlib.player;

import mobi.alriro.ffplayerlib.part.VideoPart;

/** A PartAnimator for screens that want only some of the calls. */
public interface VideoPlayListener extends PartAnimator {

    /**
     * Each default below does nothing and returns nothing.
     */
    @Override
    default void updatePartAnims(VideoPart videoPart) {
    }

    @Override
    default void playTime(long time, String timeText) {
    }

    @Override
    default void start() {
    }

    @Override
    default void stop() {
    }

    @Override
    default void pause() {
    }

    @Override
    default void resumePlay() {
    }

    @Override
    default void playProgress(int progress) {
    }

    @Override
    default void playTimeInPart(int partIndex, double time) {
    }
}
