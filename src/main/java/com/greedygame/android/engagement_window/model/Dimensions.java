/*
 * Holds integer width and height beside double width and height ratios. The four values are set
 * separately and nothing here derives one from another, so the caller must keep them consistent.
 */
package com.greedygame.android.engagement_window.model;

public class Dimensions {

  private int width;
  private int height;
  private double widthRatio;
  private double heightRatio;

  public double getWidthRatio() {
    return widthRatio;
  }

  public void setWidthRatio(double widthRatio) {
    this.widthRatio = widthRatio;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public double getHeightRatio() {
    return heightRatio;
  }

  public void setHeightRatio(double heightRatio) {
    this.heightRatio = heightRatio;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
