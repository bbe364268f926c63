package com.pribelio.glitch.start.creator.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.ads.OpenAdCtr;

/**
 * First-run welcome, opened by the splash in place of the home screen. The first-open ad loads
 * while it shows; Start shows that ad when there is one and then opens the home screen.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        OpenAdCtr.loadFirstOpenAds(this);
        findViewById(R.id.tv_intro_start).setOnClickListener(v -> OpenAdCtr.showFirstOpenAds(this));
    }
}
