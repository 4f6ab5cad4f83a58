// Stand-in for Play Billing's Purchase: a purchase read from its JSON, with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;

/**
 * Read from JSON such as {"orderId","productId","purchaseToken","purchaseState","acknowledged",
 * "obfuscatedAccountId","obfuscatedProfileId"}; "purchaseState" holds a {@link PurchaseState} value.
 */
public final class Purchase {

    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mJson.has("orderId") ? mJson.optString("orderId") : null;
    }

    public List<String> getProducts() {
        // Always a one-item list from "productId", holding "" when that key is absent; the library
        // also reads a "productIds" array.
        return Collections.singletonList(mJson.optString("productId"));
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    @PurchaseState
    public int getPurchaseState() {
        // Returned as stored, with 0 when absent, while the library maps its raw JSON state to
        // PURCHASED or PENDING.
        return mJson.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged");
    }

    /** Null when the purchase carries neither obfuscated id. */
    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = mJson.has("obfuscatedAccountId") ? mJson.optString("obfuscatedAccountId") : null;
        String profileId = mJson.has("obfuscatedProfileId") ? mJson.optString("obfuscatedProfileId") : null;
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }
}
