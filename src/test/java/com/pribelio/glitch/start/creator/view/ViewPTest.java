/*
 * Lays out a ViewP at 800 by 200, sets its lastX field to 500, and sends a down at x 40 followed
 * by a move at x 140. The button's centre must land at x 100, which is 140 minus 40, the distance
 * moved from the down point, regardless of what lastX held before.
 */
package com.pribelio.glitch.start.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPTest {
    @Test
    public void theButtonFollowsADragFromWhereTheFingerWentDown() {
        ViewP view = new ViewP(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 200);
        long now = SystemClock.uptimeMillis();
        // A lastX far from the touch point makes the check fail if the drag were measured from
        // this stale value instead of from the down event.
        view.lastX = 500;

        // The down event must return true, claiming the gesture.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 100, 0)));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 140, 100, 0));

        assertEquals(100, view.buttonLocation.centerX(), 0.01);
    }
}
