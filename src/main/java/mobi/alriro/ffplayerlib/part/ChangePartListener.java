package mobi.alriro.ffplayerlib.part;

/** Told when the player moves on to another part; oldPart is null for the first one. */
public interface ChangePartListener {

    void onChange(VideoPart oldPart, VideoPart nowPart);
}
