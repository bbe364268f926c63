/*
 * Describes one selectable font by its file path and loads its Typeface on first request, from
 * assets for ASSERT or from a filesystem path otherwise. The loaded typeface is cached for later
 * calls.
 */
package nobo.svideop.lib.instatextview.resource;

import android.content.Context;
import android.graphics.Typeface;

import nobo.svideop.lib.resource.WBRes;

/**
 * A font of the text editor, read from a file under assets (or the app's cache) on first use.
 */
public class FontRes extends WBRes {
    private String fontFileName;
    private LocationType fontType = LocationType.ASSERT;
    /**
     * Transient, so a deserialised resource has no typeface and loads it again on its first
     * getFontTypeface call.
     */
    private transient Typeface typeface;

    public Typeface getFontTypeface(Context context) {
        if (typeface == null) {
            if (fontType == LocationType.ASSERT) {
                typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
            } else {
                typeface = Typeface.createFromFile(fontFileName);
            }
        }
        return typeface;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public void setFontType(LocationType fontType) {
        this.fontType = fontType;
    }
}
