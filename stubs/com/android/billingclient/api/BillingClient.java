// Stand-in for Play Billing's BillingClient (no Play billing service on this machine): it connects, lists each product asked for, holds no purchases, and every billing flow ends with the user cancelling, so nothing is ever bought. Answers go to the listeners on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class BillingClient {
    /** The base plans every subscription offers, with their length in months. */
    private static final String[] BASE_PLAN_IDS = {"plan1", "plan2"};
    private static final int[] BASE_PLAN_MONTHS = {1, 6};
    /** Stand-in prices, in micros of a yen. */
    private static final long ONE_TIME_PRICE_MICROS = 980_000_000L;
    private static final long MONTHLY_PRICE_MICROS = 300_000_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here. Play Billing's builder needs one.
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always succeeds, and onBillingServiceDisconnected is never called. Play Billing,
        // by contrast, can fail to connect or lose the connection.
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            // Every product asked for is listed, even one the store does not know. Play Billing
            // leaves out products not set up in the Play Console.
            productDetailsList.add(details(product));
        }
        handler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), productDetailsList));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // The list of purchases is always empty, unlike Play Billing, which returns the user's
        // owned purchases.
        handler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    /** Opens no purchase screen: the flow starts and then ends as cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        StringBuilder products = new StringBuilder();
        for (BillingFlowParams.ProductDetailsParams productDetailsParams : params.getProductDetailsParamsList()) {
            products.append(' ').append(productDetailsParams.getProductDetails().getProductId());
        }
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "No billing service here; not bought:" + products), null));
        return result(BillingResponseCode.OK, "");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static ProductDetails details(QueryProductDetailsParams.Product product) {
        if (!ProductType.SUBS.equals(product.getProductType())) {
            return new ProductDetails(product.getProductId(),
                    new ProductDetails.OneTimePurchaseOfferDetails(format(ONE_TIME_PRICE_MICROS), ONE_TIME_PRICE_MICROS), null);
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        for (int i = 0; i < BASE_PLAN_IDS.length; i++) {
            long micros = MONTHLY_PRICE_MICROS * BASE_PLAN_MONTHS[i];
            ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                    Collections.singletonList(new ProductDetails.PricingPhase(format(micros), micros)));
            // Play Billing's offer tokens are opaque strings from the store; here the token is
            // just the product id and base plan id joined by a colon.
            offers.add(new ProductDetails.SubscriptionOfferDetails(
                    BASE_PLAN_IDS[i], null, product.getProductId() + ":" + BASE_PLAN_IDS[i], phases));
        }
        return new ProductDetails(product.getProductId(), null, offers);
    }

    private static String format(long micros) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance("JPY"));
        // The yen has no minor unit, so the price shows no decimals.
        format.setMaximumFractionDigits(format.getCurrency().getDefaultFractionDigits());
        return format.format(micros / 1_000_000.0);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Play Billing throws here when no purchases listener is set or pending purchases are not
         * enabled. This stub builds anyway.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }
}
