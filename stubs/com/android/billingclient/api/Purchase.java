/*
 * Stand-in for the Play billing client's purchase (see BillingClient in this folder). The
 * stand-in client owns no purchase, so it never makes one.
 */
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {

    public abstract String getSku();

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            mResponseCode = responseCode;
            mPurchases = purchases;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
