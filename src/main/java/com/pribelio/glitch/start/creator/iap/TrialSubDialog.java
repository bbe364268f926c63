/*
 * A dialog that offers the trial subscription through its own billing processor. onCreate styles
 * the window, binds the pay and close views, then creates and initializes the processor. When
 * billing is ready, the processor sets the stored ad-free flag to whether the trial is active. Pay
 * starts the subscription flow and dismisses the dialog, and a confirmed trial sets the flag and
 * restarts MainActivity's task from the splash screen. The processor sits in a static field and is
 * released only through onDestroyBp, not when the dialog closes.
 */
package com.pribelio.glitch.start.creator.iap;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.first.open.SplashActivity;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.MainActivity;

public class TrialSubDialog extends Dialog implements View.OnClickListener {
    private TextView tvPayNow;
    private ImageView imgExitDialog;
    /**
     * Because the field is static, building a new dialog replaces the processor an earlier one
     * created, and onDestroyBp releases whichever was created last.
     */
    private static BillingProcessor billingProcessor;
    private Activity mContext;

    public TrialSubDialog(@NonNull Activity context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subs_trial);

        funcCustomStyle();
        initViews();
        initEvent();
        initPurchase();
    }

    private void funcCustomStyle() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.anim_dialog);
        window.setGravity(Gravity.CENTER);
        // The window fills the screen width and wraps its height. The transparent background means
        // only the layout's own drawables show around the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setCancelable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        tvPayNow = findViewById(R.id.tv_trial_3day);
        imgExitDialog = findViewById(R.id.img_close_dialog);
    }

    private void initEvent() {
        tvPayNow.setOnClickListener(this);
        imgExitDialog.setOnClickListener(this);
    }

    private void initPurchase() {
        // The processor gets the owning activity rather than the dialog's own context.
        billingProcessor = new BillingProcessor(mContext, SubsUtils.LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                // Only the trial ID is checked, so if some other product completes here the flag
                // stays as it was.
                boolean isTrial = billingProcessor.isSubscribed(SubsUtils.getIdTrial3Day());
                if (isTrial) {
                    SubsUtils.setBuyRMAds(mContext, true);
                    refreshApp();
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                // Any billing error resets the ad-free flag to false, overriding a value
                // SubsActivity may have stored.
                SubsUtils.setBuyRMAds(mContext, false);
            }

            @Override
            public void onBillingInitialized() {
                try {
                    if (billingProcessor != null) {
                        // This writes the same flag that SubsActivity sets from its three plans,
                        // so whichever processor initializes last decides its value.
                        boolean isButton = billingProcessor.isSubscribed(SubsUtils.getIdTrial3Day());
                        if (isButton) {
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
        // This acts on MainActivity's stored instance rather than on the dialog's activity, and
        // does nothing when that instance is null.
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().startActivity(new Intent(MainActivity.getInstance(), SplashActivity.class));
            MainActivity.getInstance().finish();
            MainActivity.getInstance().finishAffinity();
        }
    }

    public static void onDestroyBp() {
        try {
            if (billingProcessor != null) {
                billingProcessor.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tvPayNow) {
            if (billingProcessor != null) {
                billingProcessor.subscribe(mContext, SubsUtils.getIdTrial3Day());
            }
            // Dismissing does not release the processor, which stays in the static field after the
            // dialog closes.
            dismiss();
        } else if (view == imgExitDialog) dismiss();
    }
}
