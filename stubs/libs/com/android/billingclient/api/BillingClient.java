/*
 * Stand-in for Google Play billing's BillingClient (com.android.billingclient.api), for tests and
 * tries here. There is no Play store: nothing has been bought, so every purchases query answers
 * with an empty list.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;

public class BillingClient {

    private BillingClient() {
    }

    /**
     * The purchases of this user of the given type ("inapp" or "subs"): always none here.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<Purchase>());
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Told when a purchase flow ends; none is started here. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("Context and listener are required");
            }
            return new BillingClient();
        }
    }
}
