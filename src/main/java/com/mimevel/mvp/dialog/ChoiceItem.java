/*
 * Immutable value for one row of a single-choice list: the stored id, the shown title and summary,
 * and whether the row can be picked.
 */
package com.mimevel.mvp.dialog;

/**
 * One row of a SingleChoiceFragment. The id is never null; it is what the selection stores.
 */
public class ChoiceItem {

  private final String id;
  private final String title;
  private final String summary;
  private final boolean enabled;

  /**
   * No argument is checked; each value is stored as given.
   */
  public ChoiceItem(String id, String title, String summary, boolean enabled) {
    this.id = id;
    this.title = title;
    this.summary = summary;
    this.enabled = enabled;
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getSummary() {
    return summary;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
