/*
 * Carries a start report for Gson: a phone id, two counters and the app, device and OS details,
 * with an execution time and a time zone. Like the analysis request it is a plain holder filled
 * through setters, and unset fields stay null, which Gson leaves out by default. Its keys from
 * app_id through timezone are the same as in AnalyzeJson.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class StartJson {
  /**
   * Key phone_id, the same key used by AnalyzeJson and CorrectJson.
   */
  @SerializedName("phone_id")
  @Expose
  private String phoneId;
  /**
   * Boxed counters: nothing here increments them, checks for negatives or guards against overflow,
   * so the caller supplies the values.
   */
  @SerializedName("start_count")
  @Expose
  private Integer startCount;
  @SerializedName("analyze_count")
  @Expose
  private Integer analyzeCount;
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
   * A string with no format enforced here; read it together with timezone, since the two are sent
   * as separate keys.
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

  public final Integer getStartCount() {
    return this.startCount;
  }

  public void setStartCount(final Integer startCount) {
    this.startCount = startCount;
  }

  public final Integer getAnalyzeCount() {
    return this.analyzeCount;
  }

  public void setAnalyzeCount(final Integer analyzeCount) {
    this.analyzeCount = analyzeCount;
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
