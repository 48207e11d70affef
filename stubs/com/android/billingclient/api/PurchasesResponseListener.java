// Stand-in for Play Billing's PurchasesResponseListener (no Play billing service on this machine): given the purchases the user holds.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
