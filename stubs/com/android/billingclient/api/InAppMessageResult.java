// Stand-in for Play Billing's InAppMessageResult: what came of showing in-app messages.
package com.android.billingclient.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class InAppMessageResult {

    @Retention(RetentionPolicy.SOURCE)
    public @interface InAppMessageResponseCode {
        int NO_ACTION_NEEDED = 0;
        int SUBSCRIPTION_STATUS_UPDATED = 1;
    }

    /**
     * Only the code is held here; the library's result also gives a purchase token.
     */
    private final int mResponseCode;

    InAppMessageResult(@InAppMessageResponseCode int responseCode) {
        mResponseCode = responseCode;
    }

    @InAppMessageResponseCode
    public int getResponseCode() {
        return mResponseCode;
    }
}
