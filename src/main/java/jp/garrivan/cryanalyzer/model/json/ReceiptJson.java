package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ReceiptJson {
  @SerializedName("phone_id")
  @Expose
  private String phoneId;
  /**
   * The Base64 form of the purchase's original JSON, as PurchaseInfo stores it.
   */
  @SerializedName("purchase_data")
  @Expose
  private String purchaseData;
  @SerializedName("data_signature")
  @Expose
  private String dataSignature;
  /**
   * True when the purchase is re-checked (restore), false right after a purchase flow.
   */
  @SerializedName("is_restore")
  @Expose
  private Boolean isRestore;
  @SerializedName("app_id")
  @Expose
  private String appId;
  @SerializedName("executed_at")
  @Expose
  private String executedAt;

  public void setPhoneId(final String phoneId) {
    this.phoneId = phoneId;
  }

  public void setPurchaseData(final String purchaseData) {
    this.purchaseData = purchaseData;
  }

  public void setDataSignature(final String dataSignature) {
    this.dataSignature = dataSignature;
  }

  public void setIsRestore(final Boolean isRestore) {
    this.isRestore = isRestore;
  }

  public void setAppId(final String appId) {
    this.appId = appId;
  }

  public void setExecutedAt(final String executedAt) {
    this.executedAt = executedAt;
  }
}
