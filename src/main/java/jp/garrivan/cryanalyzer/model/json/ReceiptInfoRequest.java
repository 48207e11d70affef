/*
 * Request body of the receipt-info call, filled by ReceiptInfoApiServer.createReceiptInfoRequest.
 * It has setters only, since Gson reads the fields directly when it writes each one under its
 * snake_case key.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ReceiptInfoRequest {
  @SerializedName("phone_id")
  @Expose
  private String phoneId;
  @SerializedName("app_id")
  @Expose
  private String appId;
  @SerializedName("product_id")
  @Expose
  private String productId;
  @SerializedName("purchase_token")
  @Expose
  private String purchaseToken;

  public void setPhoneId(final String phoneId) {
    this.phoneId = phoneId;
  }

  public void setAppId(final String appId) {
    this.appId = appId;
  }

  public void setProductId(final String productId) {
    this.productId = productId;
  }

  public void setPurchaseToken(final String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }
}
