/*
 * Shows a paywall with a monthly, a yearly and a one-time plan and sells them through the billing
 * library. onCreate binds the views, then builds and initializes the billing processor, then wires
 * the clicks. When billing reports ready, the stored flags in SubsUtils are resynced with the
 * store and prices are fetched into the three price labels. Tapping a plan row highlights it,
 * records it in position and opens the store flow at once, and Continue reopens the flow for the
 * recorded plan. A completed purchase sets both flags and restarts the app from the splash screen,
 * and onDestroy releases the processor.
 */
package com.pribelio.glitch.start.creator.iap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.first.open.SplashActivity;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.MainActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;

public class SubsActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView imgCircleMonth, imgCircleOneTime, imgCircleYear;
    private LinearLayout lnMonth, lnYear, lnOneTime;
    private TextView lnContinue, tvPriceMonth
            , tvPriceYear, tvPriceOneTime;
    private ImageView imgExitScreen;

    private BillingProcessor billingProcessor;
    /**
     * Only 0, 1 and 2 make Continue launch a flow. Because it starts at 1, Continue offers the
     * yearly plan when no row has been tapped.
     */
    private int position = 1;//0 = month, 1 = year, 2 = one time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs);

        // initViews must come before initEvent, which calls setOnClickListener on the fields it
        // fills. The billing callbacks write to the price labels, so these also need to be bound
        // first.
        initViews();
        initSub();
        initEvent();
    }

    private void initViews() {
        imgExitScreen = findViewById(R.id.img_cancel_subs_activity);
        imgCircleMonth = findViewById(R.id.img_circle_month);
        imgCircleYear = findViewById(R.id.img_circle_year);
        imgCircleOneTime = findViewById(R.id.img_circle_one_time);
        lnMonth = findViewById(R.id.ln_pay_month);
        lnYear = findViewById(R.id.ln_year);
        lnOneTime = findViewById(R.id.ln_one_time);
        lnContinue = findViewById(R.id.tv_continue);
        tvPriceMonth = findViewById(R.id.tv_price_month);
        tvPriceYear = findViewById(R.id.tv_price_year);
        tvPriceOneTime = findViewById(R.id.tv_price_one_time);
    }

    private void initSub() {
        // The handler reads billingProcessor through the field, so its callbacks use whichever
        // processor the field holds when they run.
        billingProcessor = new BillingProcessor(this, SubsUtils.LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productID, PurchaseInfo purchaseInfo) {
                // The callback does not trust productID but checks all three plans again. Owning
                // any one of them sets both stored flags to true and restarts the app.
                boolean isMonth = billingProcessor.isSubscribed(SubsUtils.getIdMonth());
                boolean isYear = billingProcessor.isSubscribed(SubsUtils.getIdYear());
                boolean isOneTime = billingProcessor.isPurchased(SubsUtils.getIdOneTime());

                if (isMonth || isYear || isOneTime) {
                    SubsUtils.setBuyRMAds(SubsActivity.this, true);
                    SubsUtils.setSubscriptions(SubsActivity.this, true);
                    refreshApp();
                }
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int i, @Nullable Throwable throwable) {

            }

            @Override
            public void onBillingInitialized() {
                // Resyncs the stored flags with the store on every start. The ad-free flag becomes
                // true exactly when one of the three plans is owned. In both branches the
                // subscription flag follows ownership of the separate remove-ads product.
                if (billingProcessor != null) {
                    boolean isMonth = billingProcessor.isSubscribed(SubsUtils.getIdMonth());
                    boolean isYear = billingProcessor.isSubscribed(SubsUtils.getIdYear());
                    boolean isOneTime = billingProcessor.isPurchased(SubsUtils.getIdOneTime());
                    // For example, an owned yearly plan with no remove-ads purchase stores ad-free
                    // true and subscriptions false.
                    if (isMonth || isYear || isOneTime) {
                        SubsUtils.setBuyRMAds(SubsActivity.this, true);
                        SubsUtils.setSubscriptions(SubsActivity.this, billingProcessor.isPurchased(SubsUtils.getIdRemoveAds()));
                    } else {
                        SubsUtils.setBuyRMAds(SubsActivity.this, false);
                        SubsUtils.setSubscriptions(SubsActivity.this, billingProcessor.isPurchased(SubsUtils.getIdRemoveAds()));
                    }

                }
                // Prices are requested after the flags are written. If the field is null,
                // initPriceSubscriptions does nothing.
                initPriceSubscriptions();
            }
        });
        billingProcessor.initialize();
    }

    private void initPriceSubscriptions() {
        try {
            if (billingProcessor != null) {
                // The cast below changes this same object, so the symbols set next also apply to
                // numberFormat in the callbacks. If the default-locale instance is not a
                // DecimalFormat, the cast throws and the catch skips all three price requests.
                final NumberFormat numberFormat = NumberFormat.getInstance();

                DecimalFormat formatter = (DecimalFormat) numberFormat;
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                // For example, with a pattern that groups thousands and the default three fraction
                // digits, 1234.5 formats as "1 234.5". The currency code is appended with no
                // space, so USD gives "1 234.5USD".
                symbols.setGroupingSeparator(' ');
                formatter.setDecimalFormatSymbols(symbols);

                // Month and year are looked up as subscription listings. The one-time item below
                // uses the in-app purchase listing instead.
                billingProcessor.getSubscriptionListingDetailsAsync(SubsUtils.getIdMonth(),
                        new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        // Each returned item overwrites the label, so with several items the last
                        // one shows. An empty list leaves the layout's text in place.
                        for (int i = 0; i < products.size(); i++) {
                            tvPriceMonth.setText(numberFormat.format(products.get(i).priceValue).concat(products.get(i).currency));
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        // On a lookup error the label is cleared rather than left showing the
                        // layout's text.
                        tvPriceMonth.setText("");
                    }
                });

                billingProcessor.getSubscriptionListingDetailsAsync(SubsUtils.getIdYear(),
                        new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        for (int i = 0; i < products.size(); i++) {
                            tvPriceYear.setText(numberFormat.format(products.get(i).priceValue).concat(products.get(i).currency));
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        tvPriceYear.setText("");
                    }
                });

                // The one-time plan is queried as an in-app product, which matches the purchase
                // and isPurchased calls used for it elsewhere.
                billingProcessor.getPurchaseListingDetailsAsync(SubsUtils.getIdOneTime(),
                        new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        for (int i = 0; i < products.size(); i++) {
                            tvPriceOneTime.setText(numberFormat.format(products.get(i).priceValue).concat(products.get(i).currency));
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        tvPriceOneTime.setText("");
                    }
                });
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshApp() {
        // Starts the splash screen using MainActivity's stored instance as the context. It then
        // closes this screen and every activity below it in the task, so the app starts over from
        // the splash screen.
        startActivity(new Intent(MainActivity.getInstance(), SplashActivity.class));
        finish();
        finishAffinity();
    }

    private void initEvent() {
        imgExitScreen.setOnClickListener(this);
        lnMonth.setOnClickListener(this);
        lnYear.setOnClickListener(this);
        lnOneTime.setOnClickListener(this);
        lnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tapping a row does two things. It opens the store flow immediately, and it restyles the
        // three rows so the chosen one gets the selected background and icon while the others go
        // back to the defaults.
        if (view == imgExitScreen) {
            finish();
        } else if (view == lnMonth) {
            position = 0;
            // The restyling below runs even when the processor is null and no flow opens.
            if (billingProcessor != null) {
                billingProcessor.subscribe(this, SubsUtils.getIdMonth());
            }

            lnMonth.setBackgroundResource(R.drawable.bg_item_subs);
            lnYear.setBackgroundResource(R.drawable.bg_sub_disable);
            lnOneTime.setBackgroundResource(R.drawable.bg_sub_disable);

            imgCircleMonth.setImageResource(R.drawable.ic_selected_subs);
            imgCircleYear.setImageResource(R.drawable.ic_default_subs);
            imgCircleOneTime.setImageResource(R.drawable.ic_default_subs);

        } else if (view == lnYear) {
            position = 1;
            if (billingProcessor != null) {
                billingProcessor.subscribe(this, SubsUtils.getIdYear());
            }

            lnMonth.setBackgroundResource(R.drawable.bg_sub_disable);
            lnYear.setBackgroundResource(R.drawable.bg_item_subs);
            lnOneTime.setBackgroundResource(R.drawable.bg_sub_disable);

            imgCircleYear.setImageResource(R.drawable.ic_selected_subs);
            imgCircleMonth.setImageResource(R.drawable.ic_default_subs);
            imgCircleOneTime.setImageResource(R.drawable.ic_default_subs);
        } else if (view == lnOneTime) {
            position = 2;
            if (billingProcessor != null) {
                // The one-time plan uses purchase rather than subscribe, which matches how
                // isPurchased checks its ownership.
                billingProcessor.purchase(this, SubsUtils.getIdOneTime());
            }

            lnMonth.setBackgroundResource(R.drawable.bg_sub_disable);
            lnYear.setBackgroundResource(R.drawable.bg_sub_disable);
            lnOneTime.setBackgroundResource(R.drawable.bg_item_subs);

            imgCircleOneTime.setImageResource(R.drawable.ic_selected_subs);
            imgCircleYear.setImageResource(R.drawable.ic_default_subs);
            imgCircleMonth.setImageResource(R.drawable.ic_default_subs);
        } else if (view == lnContinue) {
            // Continue repeats the store flow for the last tapped plan without changing the
            // highlight.
            switch (position) {
                case 0:
                    if (billingProcessor != null) {
                        billingProcessor.subscribe(this, SubsUtils.getIdMonth());
                    }
                    break;
                case 1:
                    if (billingProcessor != null) {
                        billingProcessor.subscribe(this, SubsUtils.getIdYear());
                    }
                    break;
                case 2:
                    if (billingProcessor != null) {
                        billingProcessor.purchase(this, SubsUtils.getIdOneTime());
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the processor created in initSub before the activity finishes tearing down.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
