/*
 * Holds one label id and score pair for Gson; the types match PredictionEntity's feelingId and
 * score, so values copy over without conversion.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class PredictionJson {
  @SerializedName("label_id")
  @Expose
  private Integer labelId;
  /**
   * Stays null if the key is absent.
   */
  @SerializedName("score")
  @Expose
  private Double score;

  public final Integer getLabelId() {
    return this.labelId;
  }

  public void setLabelId(final Integer labelId) {
    this.labelId = labelId;
  }

  public final Double getScore() {
    return this.score;
  }

  public void setScore(final Double score) {
    this.score = score;
  }
}
