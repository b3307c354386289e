/*
 * Animates a CircleProgressView's arc from the angle it held when this animation was built to a
 * target angle. Each frame it sets the linearly interpolated angle and asks the view to lay out
 * again.
 */
package com.greedygame.android.engagement_window.loader.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimation extends Animation
{
	private float startAngle, endAngle;
	private CircleProgressView view;
	
	public ProgressAnimation(CircleProgressView view, float angle) 
	{
		startAngle = view.getLastAngle();
		endAngle = angle;
		this.view = view;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) 
	{
		this.view.setAngle(startAngle + (endAngle - startAngle) * interpolatedTime);
		this.view.requestLayout();
	}
}
