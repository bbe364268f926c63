package mobi.alriro.ffplayerlib.mementos;

/**
 * Something that saves its state into a memento and can be set back from one.
 */
public interface ObjectOriginator {

	ObjectMemento createMemento();

	void restoreFromMemento(ObjectMemento memento);

	/**
	 * Identifies the originator, so a memento can tell which object it was made from.
	 */
	long getOriginatorMark();
}
