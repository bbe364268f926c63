package nobo.svideop.animtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimTextTest {
    private Canvas canvas;

    @Before
    public void setUp() {
        canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    }

    private <T extends AnimText> T build(T animText, int chars) {
        for (int i = 0; i < chars; i++) {
            CharAnim charAnim = new CharAnim("a", animText);
            charAnim.setSize(40);
            animText.addCharAnim(charAnim);
        }
        animText.setStartTime(0);
        animText.setEndTime(3000);
        animText.initAnimText(100, 50);
        return animText;
    }

    @Test
    public void faderFadesInHoldsAndFadesOut() {
        FaderAnimText fader = build(new FaderAnimText(), 2);
        CharAnim c = fader.getCharAnimFromIndex(1);
        fader.onDraw(canvas, 100);
        assertTrue(c.getAlpha() > 0 && c.getAlpha() < 255);
        fader.onDraw(canvas, 1500);
        assertEquals(255, c.getAlpha());
        assertEquals(0f, c.getBlurRadius(), 0f);
        fader.onDraw(canvas, 2950);
        assertTrue(c.getAlpha() < 255);
    }

    /**
     * The sticker re-reads the layout after a typeface change and builds again; the characters
     * must keep the animators of the first build only.
     */
    @Test
    public void aSecondBuildAddsNoAnimators() {
        JumpAnimText jump = build(new JumpAnimText(), 2);
        jump.initAnimText(100, 50);
        CharAnim first = jump.getCharAnimFromIndex(0);
        jump.onDraw(canvas, 250);
        // 250 of the 300 ms rise of the first character: near the top of the 40 px jump
        assertTrue(first.getOffsety() < -0.9f * 40);
    }

    @Test
    public void hypercolorBlendsItsColours() {
        HypercolorAnimText colour = build(new HypercolorAnimText(), 1);
        CharAnim c = colour.getCharAnimFromIndex(0);
        colour.onDraw(canvas, 0);
        assertEquals("#008DFA", c.getColorGradual());
        colour.onDraw(canvas, 77);
        // halfway from #008DFA to #0003FF with the default easing at 77 of 154 ms
        String mid = c.getColorGradual();
        assertTrue(mid, mid.matches("#00[0-9A-F]{4}") && !mid.equals("#008DFA") && !mid.equals("#0003FF"));
    }
}
