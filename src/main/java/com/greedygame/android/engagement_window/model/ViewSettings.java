/*
 * Holds the layout options of an engagement window. EngagementFrame reads the size, the four
 * margins and the cross-button flag. Opacity, alignment and outside-close are only stored and
 * returned here, all without range checks.
 */
package com.greedygame.android.engagement_window.model;

import com.greedygame.android.core.VastTracking;

import java.io.Serializable;

/**
 * Defaults: 100 by 100 size, all margins 5, a cross button, no close on an outside tap, AUTO alignment.
 */
public class ViewSettings implements Serializable{
	/**
	 * When this is false, EngagementFrame logs and skips adding the close button.
	 */
	private boolean crossButton = true;
	/**
	 * EngagementFrame keeps MATCH_PARENT only when width and height are both 100. The margins
	 * always go through percentOfScreen, and a zero top or right margin changes where the close
	 * button is placed.
	 */
	private int height = 100, marginBottom = 5 , marginLeft = 5, marginRight  = 5, marginTop = 5 ;
	/**
	 * Opacity accepts any float; nothing limits it to the range 0 to 1.
	 */
	private float opacity = 0.51f;
	private VastTracking.Orientation alignment = VastTracking.Orientation.AUTO;
	private boolean outsideClose = false;
	private int width = 100;

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAlignment(VastTracking.Orientation alignment) {
		this.alignment = alignment;
	}

	public void setOutsideClose(boolean outsideClose) {
		this.outsideClose = outsideClose;
	}

	public boolean isOutsideClose() {
		return outsideClose;
	}

	public void setCrossButton(boolean crossButton) {
		this.crossButton = crossButton;
	}

	public boolean isCrossButton() {
		return crossButton;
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

	public float getOpacity() {
		return opacity;
	}

	public VastTracking.Orientation getAlignment() {
		return alignment;
	}
}
