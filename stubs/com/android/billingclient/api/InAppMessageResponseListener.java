// Stand-in for Play Billing's InAppMessageResponseListener: hears the result of showing in-app messages.
package com.android.billingclient.api;

public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
