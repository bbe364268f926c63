package com.pribelio.glitch.start.creator.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.pribelio.glitch.R;

/**
 * The settings screen's outward actions, each an Intent for another app: the store page, a
 * feedback mail, sharing the app.
 */
public class SettingUtils {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /** Opens the app's page in the store app, or in a browser when no store app is there. */
    public static void funcGotoGP(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + packageName)));
        }
    }

    /** A mail to write, with the app's name as its subject; the user picks the mail app. */
    public static void funcSendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject,
                activity.getString(R.string.app_name)));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.feedback_title)));
    }

    /** Shares a line of text with the app's store link. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                activity.getString(R.string.app_name), STORE_PAGE + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_title)));
    }
}
