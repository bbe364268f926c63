/*
 * Shows the settings screen: a banner ad, the app's storage folder path, and a list of rows. A
 * single click handler routes row taps to rating, the subscription screen, a feedback email,
 * sharing, a language placeholder, or closing.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.ads.BannerAdCtr;
import com.pribelio.glitch.start.creator.iap.SubsActivity;
import com.pribelio.glitch.start.creator.utils.SettingUtils;

/**
 * The activity is its own click listener for every row, so onClick tells the rows apart by view
 * reference.
 */
public class SettingActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout lnRateApp, lnFeedbackApp, lnShareApp, lnChangeLanguageApp;
    private TextView tvPathApp;
    private String pathFile;
    private LinearLayout lnBannerRM;

    private FrameLayout flBackExit;
    private LinearLayout lnBanner;
    private ShimmerFrameLayout slBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        initEvent();

    }

    private void initViews() {
        lnBannerRM = findViewById(R.id.ln_banner_rm);
        flBackExit = findViewById(R.id.btn_set_back);
        lnRateApp = findViewById(R.id.ln_rate_app_settings);
        lnFeedbackApp = findViewById(R.id.ln_feedback_app_settings);
        lnShareApp = findViewById(R.id.ln_share_app_settings);
        lnChangeLanguageApp = findViewById(R.id.ln_change_language_settings);
        tvPathApp = findViewById(R.id.tv_path_app);

        lnBanner = findViewById(R.id.ln_banner_ad);
        slBanner = findViewById(R.id.shimmer_banner);

        //load banner set status
        BannerAdCtr.showBannerAd(this, lnBanner, slBanner);

        // Built from the external storage root plus the app name; here it is only displayed.
        pathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getResources().getString(R.string.app_name);
        tvPathApp.setText(pathFile);
    }

    private void initEvent() {
        flBackExit.setOnClickListener(this);

        lnRateApp.setOnClickListener(this);
        lnFeedbackApp.setOnClickListener(this);
        lnShareApp.setOnClickListener(this);
        lnChangeLanguageApp.setOnClickListener(this);
        lnBannerRM.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares views by identity against the fields set in initViews; a view not in this chain
        // does nothing.
        if (v == lnRateApp) {

            SettingUtils.funcGotoGP(this, getPackageName());

        } else if (v == lnBannerRM) {

            startActivity(new Intent(this, SubsActivity.class));

        } else if (v == lnFeedbackApp) {

            SettingUtils.funcSendEmail(this);

        } else if (v == lnShareApp) {

            SettingUtils.shareApp(this);

        } else if (v == lnChangeLanguageApp) {
            // Language change is not available yet; it only shows a toast.
            Toast.makeText(this, "Coming Soon!", Toast.LENGTH_SHORT).show();

        } else if (v == flBackExit) {
            // The back control simply closes this activity.
            finish();

        }

    }
}
