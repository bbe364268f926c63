/*
 * Background resource that carries only a name and a blur radius, which round-trip through a
 * BlurBackgroundMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BlurBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BlurBackgroundRes extends BackgroundRes {
    private int blurRadius;//模糊半径

    public int getBlurRadius() {
        return blurRadius;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of any other type are ignored, leaving name and radius unchanged.
        if (memento instanceof BlurBackgroundMemento) {
            BlurBackgroundMemento portalBgsMemento = (BlurBackgroundMemento) memento;
            setName(portalBgsMemento.getName());
            blurRadius = portalBgsMemento.getBlurRadius();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public ObjectMemento createMemento() {
        BlurBackgroundMemento memento=new BlurBackgroundMemento();
        // Pairs with restoreFromMemento: the same two values, radius and name, are written here
        // and read back there.
        memento.setBlurRadius(blurRadius);
        memento.setName(getName());
        return memento;
    }
}
