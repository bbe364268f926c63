/*
 * Centred dialog offering an in-app purchase that removes ads. onCreate styles the window, finds
 * the pay button, creates and initialises a BillingProcessor, then wires the click. Tapping pay
 * starts the purchase flow for the id from SubsUtils and dismisses the dialog. Billing callbacks
 * keep the ad-removal flag in SubsUtils in step with the purchase state, and a completed purchase
 * relaunches the splash activity.
 */
package com.pribelio.glitch.start.creator.popups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.first.open.SplashActivity;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.MainActivity;
import com.pribelio.glitch.start.creator.iap.SubsUtils;

public class RemoveAdDialog extends Dialog implements View.OnClickListener {

    private TextView tvPayNow;
    private Activity mContext;
    /**
     * Static and shared by every instance: each onCreate overwrites it, and only onDestroyBp
     * releases it.
     */
    private static BillingProcessor billingProcessor;

    public RemoveAdDialog(Activity context) {
        super(context);
        mContext = context;
    }

    public RemoveAdDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remove_ads);

        funcCustomStyle();
        initViews();
        // Runs before initEvent, so billingProcessor is already assigned by the time the pay
        // button becomes clickable.
        initPurchase();
        initEvent();
    }

    private void funcCustomStyle() {

        Window window = getWindow();
        window.setWindowAnimations(R.style.anim_dialog);
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        tvPayNow = findViewById(R.id.tv_pay_now);
    }

    @Override
    public void onClick(View v) {
        if (v == tvPayNow) {
            if (billingProcessor != null) {
                billingProcessor.purchase(mContext, SubsUtils.getIdRemoveAds());
            }

            // Dismisses whether or not a processor exists; the purchase result arrives later
            // through the handler.
            dismiss();
        }
    }

    private void initEvent() {
        tvPayNow.setOnClickListener(this);
    }

    private void initPurchase() {
        billingProcessor = new BillingProcessor(mContext, "YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String s, PurchaseInfo purchaseInfo) {
                // The flag is stored as true whatever isPurchased returns; only the restart
                // depends on it.
                boolean isPurchased = billingProcessor.isPurchased(SubsUtils.getIdRemoveAds());
                SubsUtils.setBuyRMAds(mContext, true);
                if (isPurchased) {
                    refreshApp();
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int i, Throwable throwable) {
                // Any billing error clears the stored flag, whatever the error code.
                SubsUtils.setBuyRMAds(mContext, false);
            }

            @Override
            public void onBillingInitialized() {
                // On initialisation the flag is resynced from the processor's purchase state; an
                // exception is printed and leaves the flag as it was.
                try {
                    if (billingProcessor != null) {
                        if (billingProcessor.isPurchased(SubsUtils.getIdRemoveAds())) {
                            SubsUtils.setBuyRMAds(mContext, true);
                        } else {
                            SubsUtils.setBuyRMAds(mContext, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        billingProcessor.initialize();
    }

    private void refreshApp() {
        // Acts only when a MainActivity instance exists. It launches the splash activity, then
        // finishes MainActivity and the activities below it in the task that share its affinity.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), SplashActivity.class));
            MainActivity.getInstance().finish();
            MainActivity.getInstance().finishAffinity();
        }
    }

    /**
     * Static so the host can free the shared processor; an exception from release is printed and
     * swallowed.
     */
    public static void onDestroyBp() {
        try {
            if (billingProcessor != null) {
                billingProcessor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
