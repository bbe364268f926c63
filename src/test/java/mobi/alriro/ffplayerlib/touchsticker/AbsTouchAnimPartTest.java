/*
 * Drives touch animation parts the way the player view does and measures what they draw, using the
 * bounds of non-transparent pixels on a bitmap. A drag on TouchAnimView must add one part to the
 * project, whose sprites move with play time and scale with the canvas until the part ends.
 * Bitmaps shared by parts of one class must stay until the last part is released. A part rebuilt
 * from its memento must keep its type and times. LinearPlayAnimator must play its animators one
 * after another.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;

@RunWith(RobolectricTestRunner.class)
public class AbsTouchAnimPartTest {

    /** A part made the way TouchAnimView.createAnimPart makes it, for a 360x640 view. */
    private static AbsTouchAnimPart heart(long playNowTime) {
        // Sets a 600 ms duration and a 360x640 canvas, as the view sets them for its size.
        AbsTouchAnimPart part = new HeartAnimPart(RuntimeEnvironment.getApplication(), playNowTime);
        part.setDuration(600);
        part.setCanvasWidth(360);
        part.setCanvasHeight(640);
        return part;
    }

    /** Bounds of the drawn (non-transparent) pixels; empty when nothing is drawn. */
    private static Rect drawn(AbsTouchAnimPart part, long time, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The part is drawn only while it contains the time. Otherwise the bitmap stays
        // transparent and the bounds come back empty.
        if (part.contains(time)) {
            part.onDraw(new Canvas(bitmap), time);
        }
        return bounds(bitmap);
    }

    private static Rect bounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The rect starts inverted, with left past right and top past bottom, so a bitmap with no
        // drawn pixel gives an empty rect.
        Rect rect = new Rect(width, height, -1, -1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    rect.union(x, y);
                }
            }
        }
        return rect;
    }

    private static Rect drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bounds(bitmap);
    }

    private static void touch(TouchAnimView view, int action, float x, float y) {
        // Down and event times are 0 and there is no meta state. The event is recycled once the
        // view has handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDragOnTheViewDrawsSpritesThatMoveWithPlaybackUntilThePartEnds() {
        // Wired the way VideoPlayView wires it: the view adds its parts to the project's list.
        VideoProject project = new VideoProject();
        TouchAnimView view = new TouchAnimView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 360, 640);
        // The view adds parts straight to the project's list, so the project sees the part the
        // drag makes.
        view.setAnimParts(project.getTouchAnimParts());
        view.setSelectAnimClass(HeartAnimPart.class);
        final int[] stops = {0};
        view.setListener(new TouchAnimView.TouchAnimListener() {
            public boolean onStart() { return true; }
            public void onTouchUp() { }
            // onStop is counted to check that the view reports the end of the part exactly once.
            public void onStop() { stops[0]++; }
        });

        // The play time is moved before each touch, so the part starts at the down time, 1000 ms.
        view.setPlayNowTime(1000);
        touch(view, MotionEvent.ACTION_DOWN, 180, 320);
        view.setPlayNowTime(1100);
        touch(view, MotionEvent.ACTION_MOVE, 200, 300);
        view.setPlayNowTime(1200);
        touch(view, MotionEvent.ACTION_MOVE, 220, 280);
        touch(view, MotionEvent.ACTION_UP, 220, 280);
        AbsTouchAnimPart part = project.getTouchAnimParts().get(0);
        assertEquals(1, project.getTouchAnimPartCount());
        assertEquals(1000, part.getStartTime());

        Rect early = drawn(view);
        view.setPlayNowTime(1800);
        Rect late = drawn(view);
        assertFalse(early.isEmpty());
        assertFalse(late.isEmpty());
        // The bounds at 1200 ms and at 1800 ms must differ, showing that the sprites move as play
        // time advances.
        assertNotEquals(early, late);
        // The export draws the same part on a canvas twice the view's size.
        assertEquals(drawn(part, 1800, 360, 640).width() * 2, drawn(part, 1800, 720, 1280).width(), 4);

        // One millisecond past the end stops the part, and the view draws nothing.
        view.setPlayNowTime(part.getEndTime() + 1);
        assertEquals(1, stops[0]);
        assertTrue(drawn(view).isEmpty());
        project.removeTouchAnimPart(part);
        assertEquals(0, project.getTouchAnimPartCount());
    }

    @Test
    public void sharedBitmapsLastUntilTheLastPartOfTheClassIsReleased() {
        AbsTouchAnimPart first = heart(0);
        AbsTouchAnimPart second = heart(0);
        first.touch(100, 100, 0);
        second.touch(100, 100, 0);

        // first and second are both HeartAnimPart, so second must still draw after first is
        // released.
        first.release();
        // A second release of the same part must not count again.
        first.release();
        assertFalse(drawn(second, 300, 360, 640).isEmpty());

        second.release();
        // Once the last part of the class is released, nothing is drawn.
        assertTrue(drawn(second, 300, 360, 640).isEmpty());

        // A new part made after that draws again.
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
        // The memento holds the part's type. CreateTouchAnimPartFromType makes an empty part of
        // that type to restore into, and gives null for a type it does not know.
        TouchAnimPartMemento memento = part.createMemento();
        part.release();

        AbsTouchAnimPart restored = AbsTouchAnimPart.CreateTouchAnimPartFromType(
                RuntimeEnvironment.getApplication(), memento.getTouchStickerAnimType());
        restored.restoreFromMemento(memento);
        assertTrue(restored instanceof HeartAnimPart);
        assertEquals(2000, restored.getStartTime());
        assertEquals(part.getEndTime(), restored.getEndTime());
        // 2300 ms lies 300 ms into a part started at 2000 ms, so the restored touches must draw.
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
        // The phases run one after another: fade in from 0 to 100 ms, hold from 100 to 400 ms,
        // fade out from 400 to 500 ms.
        LinearPlayAnimator animator = new LinearPlayAnimator(in, hold, out);

        assertEquals(500, animator.getDuration());
        animator.setCurrentPlayTime(50);
        // 50 ms is halfway through the fade in, so alpha is about half of 200, within 10 to allow
        // for the animator's easing.
        assertEquals(100, image.getAlpha(), 10);
        animator.setCurrentPlayTime(250);
        assertEquals(200, image.getAlpha());
        animator.setCurrentPlayTime(450);
        // 450 ms is halfway through the fade out, so alpha is again about 100.
        assertEquals(100, image.getAlpha(), 10);
        animator.setCurrentPlayTime(900);
        // Times past the total hold the last value, 0.
        assertEquals(0, image.getAlpha());
    }
}
