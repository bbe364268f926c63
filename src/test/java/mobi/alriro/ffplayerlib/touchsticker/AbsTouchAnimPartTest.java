package mobi.alriro.ffplayerlib.touchsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;

@RunWith(RobolectricTestRunner.class)
// The manifest's VideoApplication is not in the compile set yet.
@Config(application = Application.class)
public class AbsTouchAnimPartTest {

    /** A part made the way TouchAnimView.createAnimPart makes it, for a 360x640 view. */
    private static AbsTouchAnimPart heart(long playNowTime) {
        AbsTouchAnimPart part = new HeartAnimPart(RuntimeEnvironment.getApplication(), playNowTime);
        part.setDuration(600);
        part.setCanvasWidth(360);
        part.setCanvasHeight(640);
        return part;
    }

    /** Bounds of the drawn (non-transparent) pixels; empty when nothing is drawn. */
    private static Rect drawn(AbsTouchAnimPart part, long time, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (part.contains(time)) {
            part.onDraw(new Canvas(bitmap), time);
        }
        Rect rect = new Rect(width, height, -1, -1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    rect.union(x, y);
                }
            }
        }
        return rect;
    }

    @Test
    public void aDragDrawsSpritesThatMoveWithPlaybackAndEnd() {
        AbsTouchAnimPart part = heart(1000);
        part.touch(180, 320, 1000);
        part.touch(200, 300, 1100);
        part.touch(220, 280, 1200);

        assertTrue(part.getEndTime() > 1200);
        Rect early = drawn(part, 1200, 360, 640);
        Rect late = drawn(part, 1800, 360, 640);
        assertFalse(early.isEmpty());
        assertFalse(late.isEmpty());
        assertNotEquals(early, late);
        // The export canvas is twice the view: the same sprites, twice as far out.
        Rect export = drawn(part, 1200, 720, 1280);
        assertEquals(early.width() * 2, export.width(), 4);
        assertTrue(drawn(part, part.getEndTime() + 1, 360, 640).isEmpty());
        part.release();
    }

    @Test
    public void sharedBitmapsLastUntilTheLastPartOfTheClassIsReleased() {
        AbsTouchAnimPart first = heart(0);
        AbsTouchAnimPart second = heart(0);
        first.touch(100, 100, 0);
        second.touch(100, 100, 0);

        first.release();
        // A second release of the same part must not count again.
        first.release();
        assertFalse(drawn(second, 300, 360, 640).isEmpty());

        second.release();
        assertTrue(drawn(second, 300, 360, 640).isEmpty());

        AbsTouchAnimPart third = heart(0);
        third.touch(100, 100, 0);
        assertFalse(drawn(third, 300, 360, 640).isEmpty());
        third.release();
    }

    @Test
    public void aSavedEffectIsRebuiltFromItsMemento() {
        AbsTouchAnimPart part = heart(2000);
        part.touch(100, 100, 2000);
        part.touch(150, 200, 2100);
        TouchAnimPartMemento memento = part.createMemento();
        part.release();

        AbsTouchAnimPart restored = AbsTouchAnimPart.CreateTouchAnimPartFromType(
                RuntimeEnvironment.getApplication(), memento.getTouchStickerAnimType());
        restored.restoreFromMemento(memento);
        assertTrue(restored instanceof HeartAnimPart);
        assertEquals(2000, restored.getStartTime());
        assertEquals(part.getEndTime(), restored.getEndTime());
        assertFalse(drawn(restored, 2300, 360, 640).isEmpty());
        restored.release();
        assertNull(AbsTouchAnimPart.CreateTouchAnimPartFromType(RuntimeEnvironment.getApplication(), "no.such.Part"));
    }

    @Test
    public void linearPlayAnimatorPlaysItsPhasesInOrder() {
        AnimImage image = new AnimImage(RuntimeEnvironment.getApplication());
        android.animation.ObjectAnimator in = android.animation.ObjectAnimator.ofInt(image, "alpha", 0, 200);
        in.setDuration(100);
        android.animation.ObjectAnimator hold = android.animation.ObjectAnimator.ofInt(image, "alpha", 200, 200);
        hold.setDuration(300);
        android.animation.ObjectAnimator out = android.animation.ObjectAnimator.ofInt(image, "alpha", 200, 0);
        out.setDuration(100);
        LinearPlayAnimator animator = new LinearPlayAnimator(in, hold, out);

        assertEquals(500, animator.getDuration());
        animator.setCurrentPlayTime(50);
        assertEquals(100, image.getAlpha(), 10);
        animator.setCurrentPlayTime(250);
        assertEquals(200, image.getAlpha());
        animator.setCurrentPlayTime(450);
        assertEquals(100, image.getAlpha(), 10);
        animator.setCurrentPlayTime(900);
        assertEquals(0, image.getAlpha());
    }
}
