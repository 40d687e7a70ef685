// Stand-in for the Play Billing library's BillingClient: a billing service where nothing is ever paid for
// (purchases are cancelled), except for a purchase a test sets with setTestPurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Response codes of billing calls. */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static volatile Purchase testPurchase;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * For tests only: from now on launchBillingFlow reports this purchase as bought (OK) and
     * queryPurchases returns it, exactly as given. Passing null goes back to "nothing is paid".
     */
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Answers OK with one SkuDetails for each SKU asked. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * The launch itself succeeds; the outcome goes to the PurchasesUpdatedListener: cancelled with
     * no purchase, or OK with the test purchase if a test has set one.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = testPurchase;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            }
        });
        SkuDetails skuDetails = params.getSkuDetails();
        return new BillingResult(BillingResponseCode.OK,
                "Billing flow launched for " + (skuDetails == null ? null : skuDetails.getSku()));
    }

    /** Answers OK with the token given. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
            }
        });
    }

    /** Nothing is owned, apart from the test purchase if a test has set one. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Purchase purchase = testPurchase;
        List<Purchase> purchases = purchase == null
                ? Collections.<Purchase>emptyList()
                : Collections.singletonList(purchase);
        return new Purchase.PurchasesResult(purchases);
    }
}
