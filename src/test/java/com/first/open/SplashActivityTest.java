/*
 * Robolectric tests of the launch sequence. The main looper is driven in virtual time, so the
 * splash's delayed steps run without real waiting. A preference written before the splash is built
 * selects which branch it takes.
 */
package com.first.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.IntroActivity;
import com.pribelio.glitch.start.creator.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First run: splash, intro, home. Later runs: splash, the open ad (which fails here), home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs two seconds of main-looper time so posted and delayed work runs, then takes the next
     * intent the activity started, or null if it started none.
     */
    private static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFirstRunShowsTheIntroBeforeHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toIntro = next(splash);
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intro is built from the exact intent the splash sent, as the system would deliver
        // it.
        Activity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        assertNull(shadowOf(intro).getNextStartedActivity());
        intro.findViewById(R.id.tv_intro_start).performClick();
        Intent toHome = next(intro);
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aLaterRunGoesHomeWhenTheOpenAdFails() {
        // Setting FIRST_INSTALL to true in the preferences file named after the package makes the
        // splash take the later-run branch; commit() writes synchronously, so the value is there
        // before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putBoolean("FIRST_INSTALL", true).commit();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toHome = next(splash);
        assertEquals(MainActivity.class.getName(), toHome.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the open ad's 10 s fallback does not open home a second time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Null here means the twelve idled seconds started no second activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
