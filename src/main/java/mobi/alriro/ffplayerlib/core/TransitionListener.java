package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

/** A ChangePartListener that also draws the transitions between parts. */
public interface TransitionListener extends ChangePartListener {

    /** The transition at the end of lastPart begins. */
    void startTransition(VideoTransition transition, VideoPart lastPart);

    /** time: ms played of the transition. */
    void playTransition(long time);

    void endTransition(VideoTransition transition);
}
