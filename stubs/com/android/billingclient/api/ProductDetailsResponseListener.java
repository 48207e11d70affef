// Stand-in for Play Billing's ProductDetailsResponseListener (no Play billing service on this machine): given the details of the products asked for.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
