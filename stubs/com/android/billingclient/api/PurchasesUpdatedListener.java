// Stand-in for Play Billing's PurchasesUpdatedListener (no Play billing service on this machine): told how a billing flow ended; the list is null when nothing was bought.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
