/*
 * Holds the analysis server's answer as Gson reads it: whether the request succeeded, a numeric
 * error code for a failed one, the voice id, whether the sound was a cry, and the ranked
 * predictions. Every field is a boxed type or a list, so any key missing from the JSON leaves that
 * field null, and readers must check before unboxing.
 */
package jp.garrivan.cryanalyzer.model.json;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class AnalyzeResponseJson {
  /**
   * エラーコード（alertDialog_message_statusCode_400_analyze_1〜3 に対応）
   */
  public enum ErrorCode {
    /** 泣き声ではない */
    NotCryVoice(1),
    /** 解析できない音声 */
    CanNotAnalyze(2),
    /** 送信音源がパラメータエラー */
    ParameterError(3);

    private final Integer value;

    /**
     * Ties each constant to the error_code number the server sends, 1 to 3.
     */
    ErrorCode(final Integer value) {
      this.value = value;
    }

    public final Integer getValue() {
      return this.value;
    }
  }

  /**
   * Boxed, so it is null when the response has no "success" key; unboxing it directly would throw.
   */
  @SerializedName("success")
  @Expose
  private Boolean success;
  /**
   * Compare it with ErrorCode.getValue. It is null when the key is absent, as on a successful
   * answer without it.
   */
  @SerializedName("error_code")
  @Expose
  private Integer errorCode;
  @SerializedName("voice_id")
  @Expose
  private Long voiceId;
  /**
   * It is boxed like success, so Boolean.TRUE.equals is the null-tolerant test.
   */
  @SerializedName("is_crying")
  @Expose
  private Boolean isCrying;
  /**
   * Highest score first, as the server sends them.
   */
  @SerializedName("predictions")
  @Expose
  private List<PredictionJson> predictions;

  public final Boolean getSuccess() {
    return this.success;
  }

  public void setSuccess(final Boolean success) {
    this.success = success;
  }

  public final Integer getErrorCode() {
    return this.errorCode;
  }

  public void setErrorCode(final Integer errorCode) {
    this.errorCode = errorCode;
  }

  public final Long getVoiceId() {
    return this.voiceId;
  }

  public void setVoiceId(final Long voiceId) {
    this.voiceId = voiceId;
  }

  public final Boolean getIsCrying() {
    return this.isCrying;
  }

  public void setIsCrying(final Boolean isCrying) {
    this.isCrying = isCrying;
  }

  public final List<PredictionJson> getPredictions() {
    return this.predictions;
  }

  public void setPredictions(final List<PredictionJson> predictions) {
    this.predictions = predictions;
  }
}
