/*
 * Response of the receipt-info call, which BillingReceiptInfo hands on with OK; its single field
 * carries the subscription details used to judge the plan.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ReceiptInfoResponse {
  /**
   * Null when the response has no "subscription_purchase_v2" key.
   */
  @SerializedName("subscription_purchase_v2")
  @Expose
  private SubscriptionPurchaseV2 subscriptionPurchaseV2;

  public final SubscriptionPurchaseV2 getSubscriptionPurchaseV2() {
    return this.subscriptionPurchaseV2;
  }
}
