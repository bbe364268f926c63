package mobi.alriro.ffplayerlib.mementos;

/**
 * The kind of a saved frame effect, one per frame part class that can be rebuilt.
 */
public enum FramePartType {
	GIF_FRAME, MONOCH_GIF_FRAME, DROP_GIF_FRAME,
	HW_MASK, BAT_HW_MASK, SKULL_HW_MASK, SPIDER_HW_MASK, PUMPKIN_HW_MASK, BONE_HW_MASK,
	SPIDER_MOVE_HW_MASK, ANT_MOVE_HW_MASK, WITCH_HW_MASK, GHOST_HW_MASK,
	OPEN_SCREEN, OPEN2_SCREEN, CLOSE_SCREEN, CLOSE2_SCREEN, FILM_SCREEN
}
