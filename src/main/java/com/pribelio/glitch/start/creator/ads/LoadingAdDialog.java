/*
 * A full-screen, transparent dialog whose content comes from dialog_loading_ad. OpenAdCtr shows it
 * while an app-open ad is about to appear.
 */
package com.pribelio.glitch.start.creator.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pribelio.glitch.R;

public class LoadingAdDialog extends Dialog {
    private Activity mActivity;

    public LoadingAdDialog(Activity context) {
        super(context);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_ad);
        initStyleOpen();
    }

    private void initStyleOpen() {
        Window window = getWindow();
        // Stretching the window to MATCH_PARENT with a transparent background lets the layout
        // alone decide what covers the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
