// Stand-in for Play Billing's QueryPurchasesParams: the product type whose held purchases are asked for.
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    private final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @BillingClient.ProductType
    public String getProductType() {
        return mProductType;
    }

    public static final class Builder {
        private String mProductType;

        private Builder() {
        }

        public Builder setProductType(@BillingClient.ProductType String productType) {
            mProductType = productType;
            return this;
        }

        /**
         * Builds with no type set, where the library's build() throws IllegalArgumentException.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mProductType);
        }
    }
}
