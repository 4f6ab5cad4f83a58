// Stand-in for Play Billing's InAppMessageParams: the categories of in-app messages to show.
package com.android.billingclient.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Set;

public final class InAppMessageParams {

    @Retention(RetentionPolicy.SOURCE)
    public @interface InAppMessageCategoryId {
        int TRANSACTIONAL = 2;
    }

    /**
     * Nothing reads these categories, so showInAppMessages answers NO_ACTION_NEEDED whatever is
     * asked.
     */
    private final Set<Integer> mCategories;

    private InAppMessageParams(Set<Integer> categories) {
        mCategories = categories;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Set<Integer> mCategories = new HashSet<>();

        private Builder() {
        }

        public Builder addInAppMessageCategoryToShow(@InAppMessageCategoryId int categoryId) {
            mCategories.add(categoryId);
            return this;
        }

        public InAppMessageParams build() {
            return new InAppMessageParams(mCategories);
        }
    }
}
