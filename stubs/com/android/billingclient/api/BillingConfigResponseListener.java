// Stand-in for Play Billing's BillingConfigResponseListener: hears the user's billing config.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
