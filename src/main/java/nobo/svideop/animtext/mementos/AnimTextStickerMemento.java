/*
 * Serializable snapshot of an animated text sticker, adding the text, alignment, colours, shadow,
 * border, font name and animation type to the fields the parent memento keeps. The font is stored
 * by name because a Typeface object cannot be serialized. createVideoSticker only constructs the
 * blank sticker, so restoring is a two-step process: create the sticker, then copy these fields
 * into it.
 */
package nobo.svideop.animtext.mementos;

import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.instatextview.text.TextDrawer;

/**
 * Saved state of an AnimTextSticker: its text, style, font name and animation, on top of the
 * touch sticker's timing, locations and touch path.
 */
public class AnimTextStickerMemento extends TouchVideoStickerMemento {
	/**
	 * Changing this id makes mementos saved under the old id fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The text is held as a String so that the saved form does not depend on whatever CharSequence
	 * type the sticker uses.
	 */
	private String charSequence;
	private TextDrawer.SHADOWALIGN shadowAlign;
	private TextDrawer.TEXTALIGN align;
	private int textColor;
	private int shadowColor;
	private int borderColor;
	private float radiusShadow;
	private boolean useBorder;
	private String fontName;
	/**
	 * Java serialization writes enum constants by name, so reordering AnimTextType keeps saved
	 * mementos readable, but renaming or removing a constant does not.
	 */
	private AnimTextType animTextType;

	/**
	 * Returns an empty sticker; restoreFromMemento fills it from this memento.
	 */
	@Override
	public VideoSticker createVideoSticker() {
		// Built from the static application context rather than an activity, so the sticker can be
		// recreated without a live screen.
		return new AnimTextSticker(AppContextHolder.context);
	}

	public String getCharSequence() {
		return charSequence;
	}

	public void setCharSequence(String charSequence) {
		this.charSequence = charSequence;
	}

	public TextDrawer.SHADOWALIGN getShadowAlign() {
		return shadowAlign;
	}

	public void setShadowAlign(TextDrawer.SHADOWALIGN shadowAlign) {
		this.shadowAlign = shadowAlign;
	}

	public TextDrawer.TEXTALIGN getAlign() {
		return align;
	}

	public void setAlign(TextDrawer.TEXTALIGN align) {
		this.align = align;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public float getRadiusShadow() {
		return radiusShadow;
	}

	public void setRadiusShadow(float radiusShadow) {
		this.radiusShadow = radiusShadow;
	}

	public boolean isUseBorder() {
		return useBorder;
	}

	public void setUseBorder(boolean useBorder) {
		this.useBorder = useBorder;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public AnimTextType getAnimTextType() {
		return animTextType;
	}

	public void setAnimTextType(AnimTextType animTextType) {
		this.animTextType = animTextType;
	}
}
