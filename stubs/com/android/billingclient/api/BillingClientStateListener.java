// Stand-in for the Play Billing library's BillingClientStateListener: connection callbacks of a BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
