/*
 * Robolectric tests of the launch gate. Each test sets the SIM country on the shadowed
 * TelephonyManager, builds CountryActivity through its whole setup, and then checks which activity
 * it starts next and whether it finishes. The upper-case "CN" and lower-case "hk" cases both
 * expect the dialog, so together they require the gate's country check to ignore case.
 */
package com.first.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.TelephonyManager;

import com.pribelio.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The entry gate: the region dialog for "cn" and "hk", the splash for every other country. */
@RunWith(RobolectricTestRunner.class)
public class CountryActivityTest {

    /**
     * The SIM country must be set before setup(), because the tests check the result right after
     * it returns, so the gate decides while it is being created, started and resumed.
     */
    private static Activity startIn(String simCountry) {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso(simCountry);
        return Robolectric.buildActivity(CountryActivity.class).setup().get();
    }

    @Test
    public void otherCountriesGoOnToTheSplash() {
        Activity gate = startIn("DE");
        // getNextStartedActivity removes the intent it returns, so each check sees only intents
        // started after the previous check.
        assertEquals(SplashActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void aDeviceInChinaMustConfirmTheRegionalVersion() {
        Activity gate = startIn("CN");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing may start while the dialog is still waiting for an answer.
        assertNull(shadowOf(gate).getNextStartedActivity());
        dialog.findViewById(R.id.tv_ok_dialog_country).performClick();
        assertEquals(DefaultCountryActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void cancellingInHongKongLeaves() {
        Activity gate = startIn("hk");
        // Cancelling must finish the gate and start no other activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_dialog_country).performClick();
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }
}
