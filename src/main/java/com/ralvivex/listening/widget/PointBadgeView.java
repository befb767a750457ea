/*
 * Badge that draws a point string in white over a background drawable, scaling a fixed design
 * layout to the real size. The design fields describe a 236 by 341 space with a 152-unit circle
 * placed 20 units from the top. onMeasure keeps that aspect ratio from the given height, and
 * onDraw maps the circle into real pixels and centers the text in it.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivex.listening.R;

public class PointBadgeView extends View{

	/**
	 * Design-space units; only their ratios matter, since onMeasure and onDraw both divide by
	 * designHeight.
	 */
	public float 	designWidth			= 236;
	public float 	designHeight 		= 341;
	public float 	topMargin 			= 20;
	
	public float 	circleSize 			= 152;
	
	public String 	point;
	
	public PointBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		point 		= "5";
		
		setBackgroundResource(R.drawable.ic_point_bg);
		
		if(isInEditMode()){
			return;
		}		
	}

	public final void drawCenteredText(Canvas canvas, String text, float x, float y, float textsize){		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		// Text size is 55% of the value passed in, which onDraw sets to the scaled circle size.
		textPaint.setTextSize(textsize*0.55f);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		float oy = y - 1 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, x, oy, textPaint);
        
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		float 		w = getWidth();
		float 		h = getHeight();

		// Scale the design-space circle and margin to the actual height.
		float 		dstCircleSize = (h*circleSize)/designHeight;
		float 		dstTopMargin = (h*topMargin)/designHeight;

        float textSize = dstCircleSize;

		// Example: h=341 gives a circle of 152 and a margin of 20, so the text centers at y=96
		// with size about 83.6.
		drawCenteredText(canvas, point, w/2.0f, dstTopMargin + dstCircleSize/2.0f, textSize);
	}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
        // Width follows height in the ratio 236:341, and the width spec is not used. Example:
        // height 682 gives width 472.
        int 	height = MeasureSpec.getSize(heightMeasureSpec);
        int 	width = (int)((height*1.0f*designWidth)/designHeight);
        
        setMeasuredDimension(width, height);
    }


	public void setPoint(String point){
		this.point 		= point;
		invalidate();
	}	

}
