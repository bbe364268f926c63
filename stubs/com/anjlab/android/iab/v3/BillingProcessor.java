package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the anjlab in-app billing library's BillingProcessor. There is no store on this
 * host, so it answers unpaid: nothing is owned, no product is listed and no purchase ever
 * completes. Every answer comes later, through the main looper, as the store's would.
 */
public class BillingProcessor {
    /** The store's code for "billing is not available on this device". */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBillingHandler eventHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.eventHandler = handler;
    }

    public void initialize() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) {
                    eventHandler.onBillingInitialized();
                }
            }
        });
    }

    public boolean isSubscribed(String productId) {
        return false;
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public void subscribe(Activity activity, String productId) {
        reportUnavailable();
    }

    public void purchase(Activity activity, String productId) {
        reportUnavailable();
    }

    public void getSubscriptionListingDetailsAsync(String productId, ISkuDetailsResponseListener listener) {
        listingUnavailable(listener);
    }

    public void getPurchaseListingDetailsAsync(String productId, ISkuDetailsResponseListener listener) {
        listingUnavailable(listener);
    }

    /** After release no more events reach the handler. */
    public void release() {
        eventHandler = null;
    }

    private void reportUnavailable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) {
                    eventHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
                }
            }
        });
    }

    private void listingUnavailable(final ISkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsError("Billing is not available on this device");
            }
        });
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }
}
