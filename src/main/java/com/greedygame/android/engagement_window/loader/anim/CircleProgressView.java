/*
 * Draws a countdown ring with the remaining count in its centre, on top of whatever image the view
 * holds. setTotalDuration fixes how many degrees one unit of time is worth and resets the ring to
 * a full circle. angleFor turns a remaining count into a sweep angle and also stores that count,
 * which onDraw prints. ProgressAnimation then moves the stored angle through setAngle. showReplay
 * shows a replay icon, and the next draw with a positive count clears it again.
 */
package com.greedygame.android.engagement_window.loader.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.greedygame.android.util.DisplayUtils;
import com.peltelix.traindrivingsimulator.R;

public class CircleProgressView extends ImageView
{
	private Paint arcPaint, textPaint;
	private RectF arcBounds;
	/**
	 * strokeWidth is in pixels and also insets the arc bounds, so the stroke stays inside the
	 * canvas; textSize is in dp and converted when the paints are built; totalDuration stays -1
	 * until setTotalDuration runs.
	 */
	private int strokeWidth = 6, duration, textSize = 10, totalDuration = -1;
	private boolean replaying = false;
	private float degreesPerUnit, angle = 0;
		
	public CircleProgressView(Context context) 
	{
		super(context);
		
		initPaints();
	}
	
	private void initPaints()
	{
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStyle(Paint.Style.STROKE);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DisplayUtils.dpToPx(getContext(), textSize));
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * Besides converting, this sets the count that onDraw shows; with a total of 10,
	 * degreesPerUnit is 36, so angleFor(4) returns 144 and the view will print 4.
	 */
	public float angleFor(int duration)
	{
		float ret = this.degreesPerUnit*duration;
		this.duration = duration;
		return ret;
	}
	
	public void showReplay()
	{
		this.setImageResource(R.drawable.replay);
		this.replaying = true;
	}
	
	public boolean isReplaying(){ return replaying; }
	public int getDuration(){ return duration; }
	public float getLastAngle(){ return angle; }
	public int getTotalDuration(){ return totalDuration; }
	
	@Override
    protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// With a count of zero or less nothing is drawn here, so a replay image stays visible.
		if(duration > 0)
		{
			arcBounds = new RectF(strokeWidth, strokeWidth, canvas.getWidth()-strokeWidth, canvas.getHeight()-strokeWidth);
			// A start of 270 degrees is the top of the oval, and a positive angle sweeps clockwise
			// from there.
			canvas.drawArc(arcBounds, 270, angle, false, arcPaint);
			// ascent is negative, so subtracting half of (descent + ascent) moves the baseline
			// down and centres the glyphs vertically.
			canvas.drawText(duration+"", canvas.getWidth()/2, (int)((canvas.getHeight()/2) - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
			this.setImageBitmap(null);
			replaying = false;
		}
	} 
	
	public void setAngle(float angle){ this.angle = angle; }
	
	public void setTotalDuration(int duration)
	{
		this.totalDuration = duration;
		// Float division, so a duration of 0 gives an infinite rate instead of throwing.
		degreesPerUnit = 360f/duration;
		angle = 360f;
		invalidate();
	}
}
