/*
 * Pairs one piece of content text with its ContentType; both fields stay null until their setters
 * are called.
 */
package com.greedygame.android.engagement_window.model;

public class CreativeContent {

  private ContentType contentType;
  private String content;

  public ContentType getContentType() {
    return contentType;
  }

  public void setContentType(ContentType contentType) {
    this.contentType = contentType;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}
