package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab billing library's SkuDetails: a product's price as the store lists it.
 * This build's billing stand-in lists no product, so none is ever made.
 */
public class SkuDetails {
    public final Double priceValue;
    public final String currency;

    private SkuDetails(Double priceValue, String currency) {
        this.priceValue = priceValue;
        this.currency = currency;
    }
}
