/*
 * Opens settings once and checks what each row starts: the app folder path shown, a market rating
 * link, wrapped mail and share intents, and the subscription screen. After the main looper idles,
 * both the ad slot and its shimmer placeholder must be gone, and the back button must finish the
 * screen.
 */
package com.pribelio.glitch.start.creator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.iap.SubsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: each row hands on to another app or screen; the banner slot folds when no ad comes. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Clicks the row and returns the intent it started; if the row started nothing this is null,
     * and the caller's next call fails.
     */
    private static Intent tap(Activity settings, int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachRowHandsOn() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Star Video",
                ((TextView) settings.findViewById(R.id.tv_path_app)).getText().toString());

        assertEquals("market://details?id=com.pribelio.glitch", tap(settings, R.id.ln_rate_app_settings).getDataString());
        // Feedback and share start a wrapping intent, so the inner one is read from its
        // EXTRA_INTENT extra.
        Intent mail = tap(settings, R.id.ln_feedback_app_settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        Intent share = tap(settings, R.id.ln_share_app_settings).getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the end of the shared text is checked, so any wording before the store link may
        // change.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.pribelio.glitch"));
        assertEquals(SubsActivity.class.getName(), tap(settings, R.id.ln_banner_rm).getComponent().getClassName());

        // Idling runs the queued main-thread work, so the banner's no-ad outcome is applied before
        // its visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.findViewById(R.id.ln_banner_ad).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.shimmer_banner).getVisibility());
        settings.findViewById(R.id.btn_set_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
