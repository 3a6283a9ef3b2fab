/*
 * Stand-in for Google Play billing's PurchasesUpdatedListener (com.android.billingclient.api), for
 * tests and tries here: told when a purchase flow ends.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
