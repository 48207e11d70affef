/*
 * Holds the success flag and message of a correction response, bound to JSON keys for Gson.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CorrectResponseJson {
  /**
   * Boxed, so a response without this key leaves it null, and unboxing it in a condition throws
   * NullPointerException.
   */
  @SerializedName("success")
  @Expose
  private Boolean success;
  @SerializedName("message")
  @Expose
  private String message;

  public final Boolean getSuccess() {
    return this.success;
  }

  public void setSuccess(final Boolean success) {
    this.success = success;
  }

  public final String getMessage() {
    return this.message;
  }

  public void setMessage(final String message) {
    this.message = message;
  }
}
