/*
 * A TextView that can draw a colored line along its bottom edge. Once setUnderline has been
 * called, each draw paints the text first and then a line across the full width, as thick as the
 * _2dp dimension.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvivex.listening.R;

public class UnderlineTextView extends TextView {

	public boolean underlined = false;
	public int underlineColor = Color.parseColor("#ff74864d");

	public UnderlineTextView(Context context) {
		super(context);
	}

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (underlined) {
			int width = this.getWidth();
			int height = this.getHeight();
			float dpLineweight = getContext().getResources().getDimension(R.dimen._2dp);

			Paint p = new Paint();
			p.setColor(underlineColor);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(dpLineweight);

			// The stroke is centered on this y; e.g. height 50 and a 4 px stroke put the center at
			// 46, so the line covers rows 44 to 48.
			PointF sp = new PointF(0, height - dpLineweight);
			PointF ep = new PointF(width, height - dpLineweight);

			canvas.drawLine(sp.x, sp.y, ep.x, ep.y, p);
		}
	}

	/**
	 * Turns the underline on with the given color and invalidates so it shows on the next draw.
	 */
	public void setUnderline(int color) {
		this.underlined = true;
		this.underlineColor = color;
		this.invalidate();
	}
}
