package com.greedygame.android.engagement_window.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the init request, holding its status fields and a list of content items.
 */
public class EngagementResult {

  private Long expiry;
  private String campaignId;
  private String randomId;
  private Integer priority;
  private Boolean offline;
  /**
   * Starts as an empty list, but setItems can replace it with null.
   */
  private List<CreativeContent> items = new ArrayList<>();

  public Boolean isOffline() {
    return offline;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setOffline(Boolean offline) {
    this.offline = offline;
  }

  public void setItems(List<CreativeContent> items) {
    this.items = items;
  }

  public void setExpiry(Long expiry) {
    this.expiry = expiry;
  }

  public void setCampaignId(String campaignId) {
    this.campaignId = campaignId;
  }

  public Long getExpiry() {
    return expiry;
  }

  public void setRandomId(String randomId) {
    this.randomId = randomId;
  }

  /**
   * Unboxes priority, so it throws NullPointerException if setPriority was never called.
   */
  public int getPriority() {
    return priority;
  }

  public List<CreativeContent> getItems() {
    return items;
  }
}
