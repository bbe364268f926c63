/*
 * Runs the subscription screen and the trial and remove-ads dialogs where no product is offered.
 * Prices stay empty, and after each purchase click SubsUtils still reports neither a subscription
 * nor ad removal. On the screen, a plan click still moves the selection mark, plan and continue
 * clicks leave the activity open, and the cancel image finishes it.
 */
package com.pribelio.glitch.start.creator.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.popups.RemoveAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The paywall and the trial and remove-ads dialogs on a store that sells nothing here. */
@RunWith(RobolectricTestRunner.class)
public class SubsActivityTest {

    @Test
    public void nothingCanBeBoughtSoPremiumStaysLocked() {
        Activity subs = Robolectric.buildActivity(SubsActivity.class).setup().get();
        // Idling lets queued billing callbacks run before the price is read; with no product, the
        // monthly price stays empty text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) subs.findViewById(R.id.tv_price_month)).getText().toString());
        // Clicks the month plan, then continue, then the one-time plan; none of these may record a
        // purchase or finish the activity.
        subs.findViewById(R.id.ln_pay_month).performClick();
        subs.findViewById(R.id.tv_continue).performClick();
        subs.findViewById(R.id.ln_one_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The one-time row's circle must show ic_selected_subs, so the last plan clicked is marked
        // even though nothing can be bought.
        assertEquals(R.drawable.ic_selected_subs, shadowOf(((ImageView) subs.findViewById(R.id.img_circle_one_time)).getDrawable()).getCreatedFromResId());
        assertFalse(SubsUtils.isSubscriptions(subs));
        assertFalse(SubsUtils.isBuyRMAds(subs));
        assertFalse(subs.isFinishing());
        subs.findViewById(R.id.img_cancel_subs_activity).performClick();
        assertTrue(subs.isFinishing());
    }

    @Test
    public void theTrialAndRemoveAdsOffersBuyNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrialSubDialog trial = new TrialSubDialog(host);
        trial.show();
        // Tries the three-day trial and then RemoveAdDialog's pay button on one host; a single
        // idle afterwards serves both.
        trial.findViewById(R.id.tv_trial_3day).performClick();
        RemoveAdDialog removeAds = new RemoveAdDialog(host);
        removeAds.show();
        removeAds.findViewById(R.id.tv_pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SubsUtils.isBuyRMAds(host));
        assertFalse(SubsUtils.isSubscriptions(host));
        // The close image must still dismiss the trial dialog after the failed purchase.
        trial.findViewById(R.id.img_close_dialog).performClick();
        assertFalse(trial.isShowing());
    }
}
