/*
 * Carries the fields of an analysis request for Gson, each Java field bound to a snake_case JSON
 * key. It has no logic: callers fill it through setters before serializing, and any field left
 * unset stays null, which Gson omits by default unless it is configured to serialize nulls.
 * @Expose matters only when the Gson instance excludes unannotated fields.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AnalyzeJson {
  @SerializedName("phone_id")
  @Expose
  private String phoneId;
  @SerializedName("child_id")
  @Expose
  private Integer childId;
  /**
   * The JSON key is country_code, and the next field's key is lang, so renaming these Java fields
   * leaves the wire format unchanged, while editing the annotations changes it.
   */
  @SerializedName("country_code")
  @Expose
  private String country;
  @SerializedName("lang")
  @Expose
  private String language;
  /**
   * Integer gender and String birthday have the same types as in ChildEntity, so values copy
   * across without conversion.
   */
  @SerializedName("gender")
  @Expose
  private Integer gender;
  @SerializedName("birthday")
  @Expose
  private String birthday;
  /**
   * The fields from here through timezone use the same keys and types as in StartJson.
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
  /**
   * Sent as a plain string; no encoding or length rule is applied here.
   */
  @SerializedName("voice")
  @Expose
  private String voice;
  /**
   * Time values are strings, so their format and the zone named in timezone are set by whoever
   * fills this object.
   */
  @SerializedName("executed_at")
  @Expose
  private String executedAt;
  @SerializedName("timezone")
  @Expose
  private String timezone;

  public final String getPhoneId() {
    return this.phoneId;
  }

  public void setPhoneId(final String phoneId) {
    this.phoneId = phoneId;
  }

  public final Integer getChildId() {
    return this.childId;
  }

  public void setChildId(final Integer childId) {
    this.childId = childId;
  }

  public final String getCountry() {
    return this.country;
  }

  public void setCountry(final String country) {
    this.country = country;
  }

  public final String getLanguage() {
    return this.language;
  }

  public void setLanguage(final String language) {
    this.language = language;
  }

  public final Integer getGender() {
    return this.gender;
  }

  public void setGender(final Integer gender) {
    this.gender = gender;
  }

  public final String getBirthday() {
    return this.birthday;
  }

  public void setBirthday(final String birthday) {
    this.birthday = birthday;
  }

  public final String getAppId() {
    return this.appId;
  }

  public void setAppId(final String appId) {
    this.appId = appId;
  }

  public final String getAppVersion() {
    return this.appVersion;
  }

  public void setAppVersion(final String appVersion) {
    this.appVersion = appVersion;
  }

  public final String getDevice() {
    return this.device;
  }

  public void setDevice(final String device) {
    this.device = device;
  }

  public final String getOs() {
    return this.os;
  }

  public void setOs(final String os) {
    this.os = os;
  }

  public final String getOsVersion() {
    return this.osVersion;
  }

  public void setOsVersion(final String osVersion) {
    this.osVersion = osVersion;
  }

  public final String getVoice() {
    return this.voice;
  }

  public void setVoice(final String voice) {
    this.voice = voice;
  }

  public final String getExecutedAt() {
    return this.executedAt;
  }

  public void setExecutedAt(final String executedAt) {
    this.executedAt = executedAt;
  }

  public final String getTimezone() {
    return this.timezone;
  }

  public void setTimezone(final String timezone) {
    this.timezone = timezone;
  }
}
