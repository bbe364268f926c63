/*
 * Tests the text drawer's per-glyph layout: its draw and bounds rect arrays, the stacking of
 * lines, alignment of a short line, surrogate pairs kept as one character, and the font manager's
 * lookup by index and name. Each test builds a fresh drawer from the application and re-reads the
 * rects after each alignment or typeface change.
 */
package nobo.svideop.lib.instatextview.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nobo.svideop.lib.instatextview.resource.manager.FontManager;

@RunWith(RobolectricTestRunner.class)
public class TextDrawerTest {

    private TextDrawer drawer(String text) {
        return new TextDrawer(RuntimeEnvironment.getApplication(), text);
    }

    @Test
    public void glyphsFollowReadingOrderAndLinesStackDown() {
        TextDrawer drawer = drawer("Wide line\nab");
        Rect[] draws = drawer.getDrawTextRects();
        Rect[] bounds = drawer.getBoundsTextRects();
        // 9 + 2 characters, the newline has no rect
        assertEquals(11, draws.length);
        assertEquals(11, bounds.length);
        // pen x grows along a line, and the second line's baseline is lower
        assertTrue(draws[1].left - bounds[1].left > draws[0].left - bounds[0].left);
        assertTrue(draws[9].top - bounds[9].top > draws[0].top - bounds[0].top);
        Rect content = drawer.getContentRect();
        for (Rect r : draws) {
            // Every glyph's top-left must lie inside the content rect, except empty rects such as
            // a space may give.
            assertTrue(content.contains(r.left, r.top) || r.isEmpty());
        }
    }

    @Test
    public void alignmentMovesTheShortLine() {
        TextDrawer drawer = drawer("Wide line\nab");
        drawer.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
        // Index 9 is "a", the first character of the short line "ab", so only this line can move
        // with alignment.
        int left = drawer.getDrawTextRects()[9].left;
        drawer.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
        int centre = drawer.getDrawTextRects()[9].left;
        drawer.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        int right = drawer.getDrawTextRects()[9].left;
        // Left, centre and right must place the short line strictly further right in turn.
        assertTrue(left < centre && centre < right);
        // the widest line does not move
        drawer.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
        int wide = drawer.getDrawTextRects()[0].left;
        drawer.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        assertEquals(wide, drawer.getDrawTextRects()[0].left);
    }

    @Test
    public void surrogatePairIsOneCharacter() {
        // One letter, a surrogate pair and a letter make five chars but three entries; the pair
        // stays whole at index 1.
        CharSequence[] chars = TextDrawer.StringToArray("a\uD83D\uDE00b");
        assertEquals(3, chars.length);
        assertEquals("\uD83D\uDE00", chars[1].toString());
    }

    @Test
    public void fontsAreFoundByNameAndLoadFromAssets() {
        FontManager fm = FontManager.getInstance();
        assertTrue(fm.getCount() > 1);
        // indexOf inverts getRes(int), and lookup by name gives back the same resource.
        assertEquals(1, fm.indexOf(fm.getRes(1)));
        assertEquals(fm.getRes(1), fm.getRes(fm.getRes(1).getName()));
        // The name "Default" finds no resource, so lookup returns null.
        assertEquals(null, fm.getRes("Default"));
        TextDrawer drawer = drawer("mmmm");
        // Width with the drawer's initial typeface, kept to compare after the font at index 2 is
        // loaded.
        int plain = drawer.getContentRect().width();
        drawer.setTypeface(fm.getRes(2).getFontTypeface(RuntimeEnvironment.getApplication()));
        // the monospaced font lays the same text out at another width
        assertTrue(plain != drawer.getContentRect().width());
    }
}
