/*
 * Hosts the cut-out view in a Robolectric activity with drawing on, presses and drags a finger
 * across it, and draws one frame. It then checks that the pointer-down listener fired once and
 * that the magnifier thumbnail is 80 dp wide for the activity's density.
 */
package nobo.svideop.cutoutlayout.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import nobo.svideop.lib.sysutillib.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cut-out view no screen hosts yet, in an activity as a host would place it. */
@RunWith(RobolectricTestRunner.class)
public class CutoutViewTest {
    @Test
    public void tracingAnOutlineDrawsTheMagnifierOfTheWindowAroundTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutView view = new CutoutView(activity);
        // A one-element array lets the lambda increment the counter, since captured locals must be
        // effectively final.
        int[] downs = new int[1];
        view.setOnPointerDownListener(() -> downs[0]++);
        activity.setContentView(view);
        view.setDraw(true);
        // Idling the main looper lets the content view be laid out, so getWidth and getHeight are
        // non-zero when the frame bitmap is created; createBitmap throws on a zero size.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        // The move is 20 ms after the press, 60 px right and 40 px down, so the finger has
        // travelled before the frame is drawn.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 260, 340, 0));
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));

        assertEquals(1, downs[0]);
        // dp2px converts the 80 dp magnifier width into pixels for this activity's density.
        assertEquals(DisplayUtil.dp2px(activity, 80), view.getThumbnailsBitmap().getWidth());
    }
}
