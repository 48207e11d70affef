/*
 * Request body of the user call, carrying child, locale, push, app and device details that Gson
 * writes under the snake_case keys below. Only phoneId can be read back; every other field has a
 * setter only, so an instance is filled field by field and then serialized.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class UserJson {
  /**
   * The same phone_id key that ReceiptJson and ReceiptInfoRequest send; those two fill it from
   * SystemHelper.getUniqueId.
   */
  @SerializedName("phone_id")
  @Expose
  private String phoneId;
  /**
   * It is boxed, so it can be left unset rather than defaulting to 0.
   */
  @SerializedName("child_id")
  @Expose
  private Integer childId;
  @SerializedName("registered_at")
  @Expose
  private String registeredAt;
  /**
   * The same keys as AnalyzeJson: country goes out as "country_code" and language as "lang".
   */
  @SerializedName("country_code")
  @Expose
  private String country;
  /**
   * Takes a Language code, en or ja, the ISO 639-1 form also stored in UserData.
   */
  @SerializedName("lang")
  @Expose
  private String language;
  /**
   * Takes a Gender code, 0 for male and 1 for female. It is boxed, so unlike an int it can also
   * hold null.
   */
  @SerializedName("gender")
  @Expose
  private Integer gender;
  @SerializedName("birthday")
  @Expose
  private String birthday;
  @SerializedName("push_id")
  @Expose
  private String pushId;
  @SerializedName("firebase_push_id")
  @Expose
  private String firebasePushId;
  @SerializedName("firebase_install_id")
  @Expose
  private String firebaseInstallId;
  /**
   * The same app_id key the receipt requests send; they fill it from
   * SystemHelper.getApplicationId.
   */
  @SerializedName("app_id")
  @Expose
  private String appId;
  @SerializedName("app_version")
  @Expose
  private String appVersion;
  @SerializedName("device")
  @Expose
  private String device;
  @SerializedName("os")
  @Expose
  private String os;
  @SerializedName("os_version")
  @Expose
  private String osVersion;
  @SerializedName("executed_at")
  @Expose
  private String executedAt;
  @SerializedName("timezone")
  @Expose
  private String timezone;

  /**
   * This is the only getter, so phoneId is the one value code outside can read from an instance.
   */
  public final String getPhoneId() {
    return this.phoneId;
  }

  public void setPhoneId(final String phoneId) {
    this.phoneId = phoneId;
  }

  public void setChildId(final Integer childId) {
    this.childId = childId;
  }

  public void setRegisteredAt(final String registeredAt) {
    this.registeredAt = registeredAt;
  }

  /**
   * The Java name and the JSON key differ here; the key in the annotation on the field is what the
   * server sees.
   */
  public void setCountry(final String country) {
    this.country = country;
  }

  public void setLanguage(final String language) {
    this.language = language;
  }

  public void setGender(final Integer gender) {
    this.gender = gender;
  }

  public void setBirthday(final String birthday) {
    this.birthday = birthday;
  }

  public void setPushId(final String pushId) {
    this.pushId = pushId;
  }

  public void setFirebasePushId(final String firebasePushId) {
    this.firebasePushId = firebasePushId;
  }

  public void setFirebaseInstallId(final String firebaseInstallId) {
    this.firebaseInstallId = firebaseInstallId;
  }

  public void setAppId(final String appId) {
    this.appId = appId;
  }

  public void setAppVersion(final String appVersion) {
    this.appVersion = appVersion;
  }

  public void setDevice(final String device) {
    this.device = device;
  }

  public void setOs(final String os) {
    this.os = os;
  }

  public void setOsVersion(final String osVersion) {
    this.osVersion = osVersion;
  }

  public void setExecutedAt(final String executedAt) {
    this.executedAt = executedAt;
  }

  public void setTimezone(final String timezone) {
    this.timezone = timezone;
  }
}
