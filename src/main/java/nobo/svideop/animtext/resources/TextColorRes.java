package nobo.svideop.animtext.resources;

import nobo.svideop.lib.resource.WBRes;

/**
 * One colour choice for text, shadow or border. BLUR entries also carry a preview icon; NONE turns
 * the shadow or border off.
 */
public class TextColorRes extends WBRes {

    public enum ColorType {
        NONE, COLOR, BLUR
    }

    private int color;
    private ColorType colorType;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ColorType getColorType() {
        return colorType;
    }

    public void setColorType(ColorType colorType) {
        this.colorType = colorType;
    }
}
