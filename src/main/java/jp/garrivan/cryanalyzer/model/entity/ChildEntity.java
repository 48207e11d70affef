/*
 * Persists a child's profile in Realm: country, language, a gender code, a birthday kept as a
 * string, and creation and update times. The constructor assigns a non-null default to each field,
 * empty strings for the text ones, so a new object meets every @Required constraint before any
 * setter runs.
 */
package jp.garrivan.cryanalyzer.model.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class ChildEntity extends RealmObject {
  /**
   * Primary key: every new object starts at 0, so callers set a distinct id before storing more
   * than one.
   */
  @PrimaryKey
  private Integer id;
  @Required
  private String country;
  @Required
  private String language;
  @Required
  private Integer gender;
  /**
   * Kept as free text; nothing here parses or checks its format, and the default is an empty
   * string.
   */
  @Required
  private String birthday;
  @Required
  private Date createdAt;
  @Required
  private Date updatedAt;

  public ChildEntity() {
    super();
    this.setId(0);
    this.setCountry("");
    this.setLanguage("");
    this.setGender(0);
    this.setBirthday("");
    this.setCreatedAt(new Date());
    this.setUpdatedAt(new Date());
  }

  public final Integer getId() {
    return this.id;
  }

  public void setId(final Integer id) {
    this.id = id;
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
