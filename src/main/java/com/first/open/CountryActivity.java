/*
 * Calls CheckCountryUtils.detect and starts Flurry with logging off, then branches on the device
 * country code. For "cn" or "hk" it shows a CheckCountryDialog: OK opens DefaultCountryActivity
 * and cancel just closes. Any other code goes straight to SplashActivity, and every route finishes
 * this activity.
 */
package com.first.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrenix.open.CheckCountryDialog;
import com.zenrenix.open.CheckCountryUtils;
import com.flurry.android.FlurryAgent;

public class CountryActivity extends Activity {
    public void checkDownloadGP() {
        CheckCountryUtils.detect(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkDownloadGP();
        new FlurryAgent.Builder().withLogEnabled(false).build(this,
                "YOUR_FLURRY_API_KEY");
        final CheckCountryDialog dlg = new CheckCountryDialog(this, this);
        // Matching is exact and case-sensitive, so "CN" would take the else branch.
        if (CheckCountryUtils.getDeviceCountryCode(this).equals("cn") || CheckCountryUtils.getDeviceCountryCode(this).equals("hk")) {
            // The listener is attached before show() because the dialog's click handler uses it
            // without a null check.
            dlg.setOnFuncCheckCountry(new CheckCountryDialog.onFuncCheckCountry() {


                @Override
                public void onCheckCountryLocal() {
                    startActivity(new Intent(CountryActivity.this, DefaultCountryActivity.class));
                    finish();
                }

                @Override
                public void onFinishCountryLocal() {
                    finish();
                }
            });
            dlg.show();
        } else {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();
        }
    }
}
