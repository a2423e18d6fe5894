/*
 * Stand-in for the Play billing client's purchase flow parameters (see BillingClient in this
 * folder).
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    /**
     * Stored but never read: this stub has no getSku or getSkuType.
     */
    private final String mSku;
    private final String mType;

    private BillingFlowParams(String sku, String type) {
        mSku = sku;
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mSku;
        private String mType;

        public Builder setSku(String sku) {
            mSku = sku;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSku, mType);
        }
    }
}
