/*
 * Drives the shadow-direction seek bar by touch under Robolectric. After loading its images and
 * laying it out at 930 by 120, a press at the left edge and a move 50 px short of the right end
 * must report position 9, the last of ten stops. The bar must then draw with that position set.
 */
package nobo.svideop.animtext.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShadowSeekBarTest {

    /**
     * The settings panels map ten shadow directions onto the bar; the last one, LEFT_TOP, must be
     * reachable by touch and drawable when restored.
     */
    @Test
    public void everyShadowDirectionHasAStop() {
        ShadowSeekBar bar = new ShadowSeekBar(RuntimeEnvironment.getApplication());
        bar.loadImage();
        bar.layout(0, 0, 930, 120);
        List<Integer> positions = new ArrayList<>();
        // Every position the bar reports is appended, so the list also shows how many reports
        // there were.
        bar.setListener(positions::add);

        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 60, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() - 50, 60, 0));
        // Runs whatever the bar posted to the main looper, so a report queued there is counted
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry: the press at x 0 adds nothing, and the move to x 880 lands on stop 9.
        assertEquals(List.of(9), positions);

        bar.setNowPosition(9);
        // Draws with the last stop restored. Nothing is asserted, so the test only requires that
        // drawing does not throw.
        bar.draw(new Canvas(Bitmap.createBitmap(930, 120, Bitmap.Config.ARGB_8888)));
    }
}
