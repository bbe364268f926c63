package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab billing library's PurchaseInfo. A type only: this build's billing
 * stand-in never completes a purchase, so none is ever made.
 */
public class PurchaseInfo {
    private PurchaseInfo() {
    }
}
