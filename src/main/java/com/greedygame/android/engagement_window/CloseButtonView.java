/*
 * Draws a round close control by hand. The paints are built once when the view is constructed.
 * Every onDraw then fills and outlines an oval inset from the canvas edges, and strokes a
 * fixed-size cross on top.
 */
package com.greedygame.android.engagement_window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.greedygame.android.util.DisplayUtils;

/**
 * A round button with a cross, added to the engagement frame so the user can close the window.
 */
public class CloseButtonView extends ImageView {
    private Paint borderPaint;
    private Paint fillPaint;
    private Paint crossPaint;

    private RectF bounds;
    /**
     * Padding is in raw canvas pixels, not dp, so a 100 by 100 canvas gives an oval from 6 to 94
     * on both axes.
     */
    private int padding = 6;

    private int crossColor = Color.WHITE;
    private int fillColor = Color.parseColor("#302D31");
    private int borderColor = Color.WHITE;

    public CloseButtonView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Initializes the paint objects with the configured color values
     */
    public void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 4));
        crossPaint.setColor(crossColor);

        // initPaints is public and reads the color fields, so calling it again rebuilds the
        // paints; invalidate makes the next onDraw use them.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are rebuilt from the canvas size on every draw, so the circle follows
        // whatever size the view is laid out at.
        bounds = new RectF(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding);

        canvas.drawOval(bounds, fillPaint);
        // The border is drawn after the fill, so its 2dp stroke sits on top of the filled circle.
        canvas.drawOval(bounds, borderPaint);
        // The two diagonals of the cross, between 12dp and 22dp.
        canvas.drawLine(DisplayUtils.dpToPx(getContext(), 12), DisplayUtils.dpToPx(getContext(), 22), DisplayUtils.dpToPx(getContext(), 22), DisplayUtils.dpToPx(getContext(), 12), crossPaint);
        // The cross coordinates do not depend on the view size. With the 34dp button that
        // EngagementFrame sets, both lines cross at 17dp, the button's centre.
        canvas.drawLine(DisplayUtils.dpToPx(getContext(), 22), DisplayUtils.dpToPx(getContext(), 22), DisplayUtils.dpToPx(getContext(), 12), DisplayUtils.dpToPx(getContext(), 12), crossPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
