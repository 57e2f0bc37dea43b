/*
 * Stand-in for the Google Play Billing Library (old API with int response codes), which no registry
 * here serves: only the members the store code calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);
    void onBillingServiceDisconnected();
}
