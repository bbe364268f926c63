package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * A background of one colour. It has no memento: a project restored from a draft keeps the
 * background it has.
 */
public class ColorBackgroundRes extends BackgroundRes {

    private static final long serialVersionUID = 1L;
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public ObjectMemento createMemento() {
        return null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // no memento is made, so there is nothing to restore
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
