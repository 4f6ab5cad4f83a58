// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: hears the result of an acknowledge.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
