package com.greedygame.android.engagement_window.model;

import com.greedygame.android.core.VastTracking;

import java.io.Serializable;

/**
 * Defaults: 100 by 100 size, all margins 5, visible, no cross button, AUTO alignment.
 */
public class ViewSettings implements Serializable{
	private boolean visible = true;
	/**
	 * EngagementFrame converts these values to pixels as percentages of the screen.
	 */
	private int height = 100, marginBottom = 5 , marginLeft = 5, marginRight  = 5, marginTop = 5 ;
	private float threshold = 0.51f;
	private VastTracking.Orientation alignment = VastTracking.Orientation.AUTO;
	/**
	 * EngagementFrame decides on showing the close button from visible, not from this flag.
	 */
	private boolean crossButton = false;
	private int width = 100;

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAlignment(VastTracking.Orientation alignment) {
		this.alignment = alignment;
	}

	public void setCrossButton(boolean crossButton) {
		this.crossButton = crossButton;
	}

	public boolean isCrossButton() {
		return crossButton;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getWidth() {
		return width;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public float getThreshold() {
		return threshold;
	}

	public VastTracking.Orientation getAlignment() {
		return alignment;
	}
}
