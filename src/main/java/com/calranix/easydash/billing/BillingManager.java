/*
 * Asks the billing client, once connected, whether the subscription SKU from StringMethods is
 * among the owned subscriptions, and launches the purchase flow when it is not. The constructor
 * starts the connection, so checking begins as soon as the object exists. The answer reaches the
 * callback from one of three places: a failed setup, a successful purchase query, or
 * onPurchasesUpdated after the flow ends. Each answer carries the backRef given at construction,
 * so one callback can tell which request it belongs to.
 */
package com.calranix.easydash.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calranix.easydash.StringMethods;

import java.util.List;

/**
 * Connects to the billing client and finds out whether the monthly subscription is owned. When it
 * isn't, the purchase flow is offered. The answer goes to the caller with the backRef it gave.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface IsSubscribedInterface {
        void onISSubscribed(Boolean isSubscribed, String backRef);
    }

    private final Activity mActivity;
    private final IsSubscribedInterface mCallback;
    private final String mBackRef;
    private final BillingClient mBillingClient;

    public BillingManager(Activity activity, IsSubscribedInterface callback, String backRef) {
        mActivity = activity;
        mCallback = callback;
        mBackRef = backRef;
        // Registering this object as the listener routes purchase-flow results to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingResponse.OK) {
                    checkSubscription();
                } else {
                    // A failed setup is reported as not subscribed, and no purchase flow is
                    // offered.
                    mCallback.onISSubscribed(false, mBackRef);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void checkSubscription() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(SkuType.SUBS);
        // A non-OK query result counts as not owned, so it also leads to the purchase flow rather
        // than to an immediate answer.
        if (result.getResponseCode() == BillingResponse.OK && ownsSubscription(result.getPurchasesList())) {
            mCallback.onISSubscribed(true, mBackRef);
        } else {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSku(new StringMethods().getSKU_ID()).setType(SkuType.SUBS).build();
            // No callback fires here; the answer comes later from onPurchasesUpdated, once the
            // flow reports its result.
            mBillingClient.launchBillingFlow(mActivity, params);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any non-OK code, such as a cancelled flow, reports false.
        mCallback.onISSubscribed(responseCode == BillingResponse.OK && ownsSubscription(purchases), mBackRef);
    }

    /**
     * Matches on SKU alone; a null list gives false.
     */
    private boolean ownsSubscription(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(new StringMethods().getSKU_ID())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void destroy() {
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }
}
