package com.greedygame.android.engagement_window.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an engagement request, holding its status fields and a list of content items.
 */
public class EngagementResult {

  private Long timestamp;
  private String message;
  private String tag;
  private Integer errorCode;
  private Boolean enabled;
  /**
   * Starts as an empty list, but setItems can replace it with null.
   */
  private List<CreativeContent> items = new ArrayList<>();

  public Boolean isEnabled() {
    return enabled;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public void setItems(List<CreativeContent> items) {
    this.items = items;
  }

  public void setTimestamp(Long timestamp) {
    this.timestamp = timestamp;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * Unboxes errorCode, so it throws NullPointerException if setErrorCode was never called.
   */
  public int getErrorCode() {
    return errorCode;
  }

  public List<CreativeContent> getItems() {
    return items;
  }
}
