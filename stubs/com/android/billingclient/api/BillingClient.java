/*
 * Stand-in for the Play billing client (com.android.billingclient), which no registry here serves.
 * It answers unpaid: no purchase is owned, and the purchase flow ends without a purchase. Answers
 * arrive later on the main looper, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here; the library's client uses it to bind to the Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The params are ignored and no purchase screen is shown; the library's client
                // opens Google Play's purchase screen for the given SKU.
                mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }
}
