// Stand-in for Play Billing's ProductDetails: a product for sale read from its JSON (id, type, name, offers and prices).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Read from JSON {"productId","type","name","oneTimePurchaseOfferDetails":{price},
 * "subscriptionOfferDetails":[{"offerToken","pricingPhases":[{price}]}]}, where a price is
 * {"priceAmountMicros","priceCurrencyCode","formattedPrice"}. An absent offer key gives null.
 */
public final class ProductDetails {

    private final String mJson;
    private final String mProductId;
    private final String mProductType;
    /**
     * Only the name is read here; the library's class also has a title and a description.
     */
    private final String mName;
    private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String json) throws JSONException {
        mJson = json;
        JSONObject obj = new JSONObject(json);
        mProductId = obj.getString("productId");
        mProductType = obj.getString("type");
        mName = obj.optString("name");
        JSONObject oneTime = obj.optJSONObject("oneTimePurchaseOfferDetails");
        mOneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray offers = obj.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            mSubscriptionOfferDetails = null;
        } else {
            mSubscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                mSubscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return mProductId;
    }

    @BillingClient.ProductType
    public String getProductType() {
        return mProductType;
    }

    public String getName() {
        return mName;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + mJson + "}";
    }

    /** Priced like one pricing phase. */
    public static final class OneTimePurchaseOfferDetails extends PricingPhase {
        OneTimePurchaseOfferDetails(JSONObject obj) {
            super(obj);
        }
    }

    /**
     * Lacks the base plan id, offer id and offer tags of the library's class.
     */
    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(JSONObject obj) throws JSONException {
            mOfferToken = obj.optString("offerToken");
            mPricingPhases = new PricingPhases(obj.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return mOfferToken;
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList = new ArrayList<>();

        PricingPhases(JSONArray phases) throws JSONException {
            if (phases != null) {
                for (int i = 0; i < phases.length(); i++) {
                    mPricingPhaseList.add(new PricingPhase(phases.getJSONObject(i)));
                }
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    /**
     * Lacks the billing period, billing cycle count and recurrence mode that the library's pricing
     * phases carry.
     */
    public static class PricingPhase {
        private final long mPriceAmountMicros;
        private final String mPriceCurrencyCode;
        private final String mFormattedPrice;

        PricingPhase(JSONObject obj) {
            mPriceAmountMicros = obj.optLong("priceAmountMicros");
            mPriceCurrencyCode = obj.optString("priceCurrencyCode");
            mFormattedPrice = obj.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
