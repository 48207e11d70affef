/*
 * The two products the app sells; each pairs its store product id with the BillingClient product
 * type used to query and buy it.
 */
package jp.garrivan.cryanalyzer.utility.billing;

import com.android.billingclient.api.BillingClient;

/**
 * 課金アイテム
 */
public enum ProductIdentifier {
    /** 買い切り */
    NON_CONSUMABLE("jp.garrivan.cryanalyzer.product1", BillingClient.ProductType.INAPP),
    /** サブスクリプション */
    SUBSCRIPTION("jp.garrivan.cryanalyzer.subscription1", BillingClient.ProductType.SUBS);

    /**
     * BillingReceiptInfo sends this as product_id.
     */
    private final String id;
    private final String type;

    ProductIdentifier(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * プロダクトID
     */
    public String getId() {
        return id;
    }

    /**
     * プロダクトタイプ（BillingClient.ProductType.INAPP / SUBS）
     */
    public String getType() {
        return type;
    }
}
