package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

import nobo.svideop.lib.resource.WBImageRes;

/**
 * A project background. Each kind saves itself as a BackgroundMemento that can rebuild it.
 */
public abstract class BackgroundRes extends WBImageRes implements ObjectOriginator {

    private static final long serialVersionUID = 1L;
}
