// Stand-in for Play Billing's PendingPurchasesParams: which products may have pending purchases.
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    /**
     * Never read, since BillingClient.Builder.enablePendingPurchases ignores its argument.
     */
    private final boolean mOneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        mOneTimeProducts = oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean mOneTimeProducts;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            mOneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(mOneTimeProducts);
        }
    }
}
