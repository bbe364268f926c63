/*
 * Shows the activity_splash layout and nothing else. Pressing back shows a short "Good Bye!" toast
 * and finishes the activity.
 */
package com.first.open;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.pribelio.glitch.R;

public class DefaultCountryActivity extends Activity {
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Good Bye!", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
