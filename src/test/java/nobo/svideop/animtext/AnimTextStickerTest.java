/*
 * Tests the animated text sticker under Robolectric. One test lays out two-line text with the
 * fader animation, checks where characters sit, and draws it at two times, counting pixels with
 * any alpha. The other saves a fully styled sticker's memento through Java serialization and
 * rebuilds a sticker from it. Both build stickers from the application taken in setUp, with the
 * text set before the times and canvas size.
 */
package nobo.svideop.animtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nobo.svideop.animtext.mementos.AnimTextStickerMemento;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.InstaTextView;

@RunWith(RobolectricTestRunner.class)
public class AnimTextStickerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Scans every row and column and counts pixels whose alpha is above zero. A new ARGB_8888
     * bitmap starts fully transparent, so only drawn ink is counted.
     */
    private static int inkedPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Each call draws into a fresh 400 by 300 bitmap, the canvas size the test sets, so counts
     * from earlier times never add up.
     */
    private int drawAt(AnimTextSticker sticker, long time) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        sticker.drawInBitmapCanvas(new Canvas(bitmap), time);
        return inkedPixels(bitmap);
    }

    @Test
    public void laysOutItsCharactersAndDrawsThemAtATime() {
        AnimTextSticker sticker = new AnimTextSticker(app);
        // "Hi\nyou" yields five characters because the newline gets no character of its own, so
        // the size asserted below is 5. Index 2 is "y".
        sticker.setTextContext("Hi\nyou", FaderAnimText.class);
        sticker.setStartTime(0);
        sticker.setEndTime(3000);
        sticker.setCanvasWidth(400);
        sticker.setCanvasHeight(300);

        AnimText animText = sticker.getAnimText();
        assertEquals(5, animText.getCharSize());
        // "i" follows "H" on the first line; "y" starts the second line, lower down
        assertTrue(animText.getCharAnimFromIndex(1).getX() > animText.getCharAnimFromIndex(0).getX());
        assertTrue(animText.getCharAnimFromIndex(2).getY() > animText.getCharAnimFromIndex(0).getY());
        assertTrue(sticker.getWidth() > 0 && sticker.getHeight() > 0);

        // the fader starts transparent and shows the text once it has faded in
        assertEquals(0, drawAt(sticker, 0));
        // 1500 ms is midway through the 0 to 3000 ms span, so the text should be fully shown with
        // well over 50 inked pixels.
        assertTrue(drawAt(sticker, 1500) > 50);
    }

    @Test
    public void aDraftKeepsTextAnimationColoursAndFont() throws Exception {
        AnimTextSticker sticker = new AnimTextSticker(app);
        sticker.setTextContext("Draft", DefaultAnimText.class);
        sticker.setStartTime(1000);
        sticker.setEndTime(4000);
        // The end time is compared below with the sticker's own end time, not with 4000, so this
        // test does not fix what changeAnimation does to it.
        sticker.changeAnimation(ZoomAnimText.class, 10000);
        sticker.setTextColor(0xFFFF0000);
        sticker.setShadowColor(0xFF00FF00);
        sticker.setBorderColor(0xFF0000FF);
        sticker.setUseBorder(true);
        sticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.LEFT_TOP);
        sticker.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        // assertSame at the end means the restored sticker must map the saved font back to this
        // very list entry, not to an equal copy.
        sticker.setTypeface(InstaTextView.getTfList().get(2));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Writing through ObjectOutputStream requires the memento and everything it holds to
            // be Serializable. A field that is not would throw NotSerializableException here.
            out.writeObject(sticker.createMemento());
        }
        AnimTextStickerMemento memento;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            memento = (AnimTextStickerMemento) in.readObject();
        }
        // Two steps are needed: the memento creates a bare sticker, then restoreFromMemento
        // applies the saved text, times, colours and font to it.
        AnimTextSticker restored = (AnimTextSticker) memento.createVideoSticker();
        restored.restoreFromMemento(memento);

        assertEquals("Draft", restored.getCharSequence().toString());
        assertTrue(restored.getAnimText() instanceof ZoomAnimText);
        assertEquals(1000, restored.getStartTime());
        assertEquals(sticker.getEndTime(), restored.getEndTime());
        assertEquals(0xFFFF0000, restored.getTextColor());
        assertEquals(0xFF00FF00, restored.getShadowColor());
        assertEquals(0xFF0000FF, restored.getBorderColor());
        assertTrue(restored.isUseBorder());
        assertEquals(TextDrawer.SHADOWALIGN.LEFT_TOP, restored.getShadowAlign());
        assertEquals(TextDrawer.TEXTALIGN.RIGHT, restored.getTextAlign());
        assertSame(InstaTextView.getTfList().get(2), restored.getTypeface());
    }
}
