package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * Base of every saved state. Drafts serialise whole trees of them, so every field of a subclass
 * must be Serializable.
 */
public class ObjectMemento implements Serializable {

	private static final long serialVersionUID = 1L;
}
