/*
 * Splash screen that first loads remote config and then routes the user. When
 * Contants.getFirstInstall returns false it goes to IntroActivity; otherwise it goes to
 * MainActivity or hands off to OpenAdCtr. showHomeActivity is static, so any activity can use it:
 * it may load an interstitial, starts the target in a new task and finishes the caller 1.5 s
 * later.
 */
package com.first.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.IntroActivity;
import com.pribelio.glitch.start.creator.activity.MainActivity;
import com.pribelio.glitch.start.creator.ads.IntersAdCtr;
import com.pribelio.glitch.start.creator.ads.OpenAdCtr;
import com.pribelio.glitch.start.creator.ads.flurry.RemoteConfigController;
import com.pribelio.glitch.start.creator.iap.SubsUtils;
import com.pribelio.glitch.start.creator.utils.Contants;

public class SplashActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before the first
     * onCreate and after destruction.
     */
    private static SplashActivity splashActivity;

    public static SplashActivity getInstance() {
        return splashActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashActivity = this;
        RemoteConfigController.initRemoteConfig(this);
        boolean isFirstInstall = Contants.getFirstInstall(this);
        if (!isFirstInstall) {
            Intent it = new Intent(this, IntroActivity.class);
            startActivity(it);
            finish();
        } else {
            initViews();
        }

    }

    private void initViews() {
        if (SubsUtils.isOnline(this)) {
            // When online and not subscribed, control passes to OpenAdCtr and nothing is started
            // here. Offline or subscribed users go to MainActivity directly.
            if (!SubsUtils.isSubscriptions(this)) {
                OpenAdCtr.initOpenAds(this, RemoteConfigController.getOpenAdsStartApp(this), "run_app");
                return;
            }
            showHomeActivity(this, MainActivity.class);
        } else {
            showHomeActivity(this, MainActivity.class);
        }
    }

    public static void showHomeActivity(final Activity activity, Class myClass) {
        // The interstitial is set up only when the remote value is exactly "false", the device is
        // online and there is no subscription. The target activity starts in every case.
        if (RemoteConfigController.getIsPremium(activity).equals("false")) {
            if (SubsUtils.isOnline(activity)) {
                if (!SubsUtils.isSubscriptions(activity)) {
                    IntersAdCtr.initInterstitialAdMob(activity);
                }
            }
        }

        Intent intent = new Intent(activity, myClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashActivity=null;
    }
}
