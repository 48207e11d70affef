/*
 * Stores one analysis record in Realm, linking it by idChild to a child and holding a voice id, a
 * feeling id and two timestamps. The constructor gives every field a non-null default, so a fresh
 * object already meets each @Required constraint, and plain getters and setters are the only
 * access to the fields.
 */
package jp.garrivan.cryanalyzer.model.entity;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class AnalyzeEntity extends RealmObject {
  /**
   * Primary key, so each stored row needs a distinct id; the constructor's default of 0 must be
   * replaced before a second object is stored.
   */
  @PrimaryKey
  private Integer id;
  @Index
  private Integer idChild;
  @Required
  private Long voiceId;
  @Required
  private Integer feelingId;
  @Required
  private Date createdAt;
  @Required
  private Date updatedAt;

  public AnalyzeEntity() {
    super();
    this.setId(0);
    this.setIdChild(0);
    this.setVoiceId(0L);
    this.setFeelingId(0);
    this.setCreatedAt(new Date());
    this.setUpdatedAt(new Date());
  }

  public final Integer getId() {
    return this.id;
  }

  public void setId(final Integer id) {
    this.id = id;
  }

  public final Integer getIdChild() {
    return this.idChild;
  }

  public void setIdChild(final Integer idChild) {
    this.idChild = idChild;
  }

  public final Long getVoiceId() {
    return this.voiceId;
  }

  public void setVoiceId(final Long voiceId) {
    this.voiceId = voiceId;
  }

  public final Integer getFeelingId() {
    return this.feelingId;
  }

  public void setFeelingId(final Integer feelingId) {
    this.feelingId = feelingId;
  }

  public final Date getCreatedAt() {
    return this.createdAt;
  }

  public void setCreatedAt(final Date createdAt) {
    this.createdAt = createdAt;
  }

  public final Date getUpdatedAt() {
    return this.updatedAt;
  }

  public void setUpdatedAt(final Date updatedAt) {
    this.updatedAt = updatedAt;
  }
}
