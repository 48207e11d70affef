/*
 * Holds a correction request for Gson: a phone id, a voice id, a label id and a correction time,
 * each bound to a snake_case key.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CorrectJson {
  @SerializedName("phone_id")
  @Expose
  private String phoneId;
  /**
   * Long, the same type as AnalyzeEntity.voiceId, so a stored voice id fits without narrowing.
   */
  @SerializedName("voice_id")
  @Expose
  private Long voiceId;
  @SerializedName("label_id")
  @Expose
  private Integer labelId;
  /**
   * A string, so its format is whatever the caller writes.
   */
  @SerializedName("corrected_at")
  @Expose
  private String correctedAt;

  public final String getPhoneId() {
    return this.phoneId;
  }

  public void setPhoneId(final String phoneId) {
    this.phoneId = phoneId;
  }

  public final Long getVoiceId() {
    return this.voiceId;
  }

  public void setVoiceId(final Long voiceId) {
    this.voiceId = voiceId;
  }

  public final Integer getLabelId() {
    return this.labelId;
  }

  public void setLabelId(final Integer labelId) {
    this.labelId = labelId;
  }

  public final String getCorrectedAt() {
    return this.correctedAt;
  }

  public void setCorrectedAt(final String correctedAt) {
    this.correctedAt = correctedAt;
  }
}
