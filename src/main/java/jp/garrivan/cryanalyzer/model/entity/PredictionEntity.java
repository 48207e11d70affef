/*
 * Persists one scored prediction in Realm, tied to an analysis record through idAnalyze and
 * carrying a feeling id and a score. The constructor gives each field a non-null default,
 * including a score of 0.0, and unlike the other two entities it has no updatedAt.
 */
package jp.garrivan.cryanalyzer.model.entity;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class PredictionEntity extends RealmObject {
  @PrimaryKey
  private Integer id;
  @Index
  private Integer idAnalyze;
  @Required
  private Integer feelingId;
  @Required
  private Double score;
  @Required
  private Date createdAt;

  public PredictionEntity() {
    super();
    this.setId(0);
    this.setIdAnalyze(0);
    this.setFeelingId(0);
    this.setScore(0.0);
    this.setCreatedAt(new Date());
  }

  public final Integer getId() {
    return this.id;
  }

  public void setId(final Integer id) {
    this.id = id;
  }

  public final Integer getIdAnalyze() {
    return this.idAnalyze;
  }

  public void setIdAnalyze(final Integer idAnalyze) {
    this.idAnalyze = idAnalyze;
  }

  public final Integer getFeelingId() {
    return this.feelingId;
  }

  public void setFeelingId(final Integer feelingId) {
    this.feelingId = feelingId;
  }

  public final Double getScore() {
    return this.score;
  }

  public void setScore(final Double score) {
    this.score = score;
  }

  public final Date getCreatedAt() {
    return this.createdAt;
  }

  public void setCreatedAt(final Date createdAt) {
    this.createdAt = createdAt;
  }
}
