// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api), only the members the
// gateway calls. See BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
