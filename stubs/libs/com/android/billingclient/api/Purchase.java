/*
 * Stand-in for Google Play billing's Purchase (com.android.billingclient.api), for tests and tries
 * here: one bought product, known by its SKU. The stand-in billing service never holds one.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private String sku;

    public String getSku() {
        return sku;
    }

    /** The answer to a purchases query: the purchases found. */
    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
