/*
 * Runs the interstitial and native ad controllers on a bare Robolectric activity, where no ad ever
 * arrives. The interstitial's show call must report dismissal at once with the caller's tag. The
 * native slot's shimmer placeholder must stay visible until the main looper runs, after which both
 * the placeholder and the slot are hidden.
 */
package com.pribelio.glitch.start.creator.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With no ad to be had, nothing waits for one: the caller goes on and the ad slots fold. */
@RunWith(RobolectricTestRunner.class)
public class AdControllersTest {

    @Test
    public void anInterstitialThatDidNotLoadLetsTheCallerGoOnAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> dismissed = new ArrayList<>();
        // The instance is not kept, so the list's add method, given here as the dismissal
        // callback, is reached later through the static showInterstitial.
        new IntersAdCtr(activity, dismissed::add);
        IntersAdCtr.initInterstitialAdMob(activity);
        // Idling the main looper lets the load attempt end before show is called.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag given here is the one the callback must receive.
        IntersAdCtr.showInterstitial(activity, "param_export_video");
        assertEquals(1, dismissed.size());
        assertEquals("param_export_video", dismissed.get(0));
    }

    @Test
    public void aNativeAdSlotFoldsWhenNoAdComes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout slot = new LinearLayout(activity);
        ShimmerFrameLayout placeholder = new ShimmerFrameLayout(activity);
        NativeAdCtr.initNativeAdMob(activity, slot, placeholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // The placeholder only hides once queued main-thread work runs, which is why it is still
        // visible at the check above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(View.GONE, slot.getVisibility());
    }
}
