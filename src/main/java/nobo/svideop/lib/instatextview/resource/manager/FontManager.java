/*
 * Singleton catalogue of four bundled asset fonts, built once on the first getInstance call and
 * exposed by position or by name through the WBManager interface. A lookup by name scans the list
 * and returns the first font with that name.
 */
package nobo.svideop.lib.instatextview.resource.manager;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.instatextview.resource.FontRes;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * The fonts offered for text, in list order. Saved text stickers refer to a font by its name.
 */
public class FontManager implements WBManager {
    private static FontManager instance;
    private List<FontRes> resList = new ArrayList<>();

    private FontManager() {
        // The order of these calls sets the position each font has for getRes(int) and indexOf.
        resList.add(initFontRes("Sans", "fonts/DejaVuSans.ttf"));
        resList.add(initFontRes("Serif", "fonts/DejaVuSerif.ttf"));
        resList.add(initFontRes("Mono", "fonts/DejaVuSansMono.ttf"));
        resList.add(initFontRes("Condensed Bold", "fonts/DejaVuSansCondensed-Bold.ttf"));
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private FontRes initFontRes(String name, String fileName) {
        FontRes res = new FontRes();
        res.setName(name);
        res.setFontFileName(fileName);
        res.setFontType(WBRes.LocationType.ASSERT);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public FontRes getRes(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return resList.get(position);
    }

    @Override
    public WBRes getRes(String name) {
        for (FontRes res : resList) {
            if (res.getName().equals(name)) {
                return res;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }

    public int indexOf(FontRes res) {
        // Returns -1 when the resource is not in the list.
        return resList.indexOf(res);
    }
}
