/*
 * Draws a menu cell directly on a Canvas instead of using child views: a centered icon, a prefix
 * text above it and, below it, either the title or the score on a cloud-shaped background. The
 * public fields hold what is drawn. Each setter stores a value and calls invalidate, so onDraw
 * runs again with it. onMeasure fixes the height from the width, and onDraw derives every position
 * and text size from the icon's drawn size and the view's size.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivex.listening.R;

public class MenuItemCell extends View{

	/**
	 * Drawable resource id, decoded again on each draw.
	 */
	public int 		icon;
	public int 		textColor;
	
	public String	title;
	public String	titlePrefix;
	
	/**
	 * 0 draws the title; any other value, negative included, draws the score on the cloud.
	 */
	public int 	score;
	
	public MenuItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		icon 		= R.drawable.ic_beginner1;
		textColor 	= Color.parseColor("#6d833f");
		
		score 		= 0;
		
		title		= "Fill in the Blanks";
		titlePrefix	= "";
		
		setFocusable(true);
		setClickable(true);
		
		setBackgroundResource(R.drawable.clickable_overlay_white_bg);
	}

	/**
	 * Bold white text centered on x. Subtracting half of descent plus ascent moves the baseline so
	 * the middle of the glyphs lands on y, and the extra 2 pixels lift it slightly.
	 */
	public final void drawWhiteText(Canvas canvas, String text, float x, float y, float textsize){		
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textsize);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		float oy = y - 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, x, oy, textPaint);
        
	}

	/**
	 * Same centering as drawWhiteText, but in textColor, normal weight and with a 1-pixel lift.
	 */
	public final void drawColoredText(Canvas canvas, String text, float x, float y, float textsize){		
		Paint textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textsize);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);

		float oy = y - 1 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, x, oy, textPaint);
        
	}

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);

		// Switches the view to a software layer on API 11 and above; because it sits in onDraw, it
		// is set on every draw.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		
        float		defaultTextSize;
		float 		w = getWidth();
		float 		h = getHeight();
		
		Bitmap img = BitmapFactory.decodeResource(getResources(), icon);
		float img_h = img.getHeight();
		float img_w = img.getWidth();
		
		// The icon takes half the view width, and its height follows the bitmap's aspect ratio.
		// Example: a 400-wide view and a 300x240 bitmap give 200x160.
		float img_dst_w = (w * 50)/100.0f;
		float ratio = img_h / img_w;		
		float img_dst_h = img_dst_w * ratio;

		// Never scale the icon up beyond its natural size.
		if(img_dst_w > img_w || img_dst_h > img_h){
			img_dst_w = img_w; 
			img_dst_h = img_h; 			
		}
		
		// The icon is centered both ways, so img_top is also the free space above it and equals
		// the space below it.
		float 		img_top = h/2.0f-img_dst_h/2.0f;
		float 		img_bottom = h/2.0f+img_dst_h/2.0f;
		RectF 		dstRect = new RectF(w/2.0f - img_dst_w/2.0f, img_top, w/2.0f+img_dst_w/2.0f, img_bottom);
		
		// Draw the image.
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(img, null, dstRect, paint);

		Bitmap img1 = BitmapFactory.decodeResource(getResources(), R.drawable.score_text_bg_cloud);
		// Text size follows the drawn icon height, so a clamped icon also keeps the text small.
		// Example: an icon drawn 160 tall gives 28.
		defaultTextSize = img_dst_h * 0.175f;
		float img1_h = img1.getHeight();
		float img1_w = img1.getWidth();

		// The cloud is 10% wider than the icon, and its height follows its own aspect ratio.
		float img1_dst_w = img_dst_w * 1.1f;
		float img1_ratio = img1_h / img1_w;		
		float img1_dst_h = img1_ratio * img1_dst_w;

		// The prefix sits in the middle of the space above the icon.
		float 		prefix_y = img_top * 0.5f;
		drawColoredText(canvas, titlePrefix, w/2.0f, prefix_y, defaultTextSize);			

		// The gap below the icon equals img_top, so img_bottom + prefix_y is the middle of that
		// gap, mirroring the prefix above.
		if(score == 0){
			drawColoredText(canvas, title, w/2.0f, img_bottom + prefix_y, defaultTextSize*0.9f);			
		}
		else{
			float 		score_y = img_bottom + prefix_y;
			RectF 		dstRect1 = new RectF(w/2.0f - img1_dst_w/2.0f, score_y-img1_dst_h/2.0f, w/2.0f+img1_dst_w/2.0f, score_y+img1_dst_h/2.0f);
			
			paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawBitmap(img1, null, dstRect1, paint);
			
			// Score text is 60% of the cloud height and does not depend on defaultTextSize.
			drawWhiteText(canvas, String.valueOf(score), w/2.0f, score_y, img1_dst_h*0.6f);			
		}
		
	}

    // Height is fixed at 1.2 times the available width.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	

        // Only the size part of the width spec is used and the height spec is ignored. Example:
        // 300 wide gives 360 tall, truncated to an int.
        int 	size = MeasureSpec.getSize(widthMeasureSpec);
        int 	height = (int)(size*1.2f);
        
        super.onMeasure(size, height);
        
        // Calling this after super replaces whatever super recorded, so these sizes are final.
        setMeasuredDimension(size, height);
    }
    
	public void setIcon(int id){
		icon 		= id;
		invalidate();
	}	
	
	public void setScore(int score){
		this.score 	= score;
		invalidate();
	}	

	public void setTitle(String title){
		this.title 		= title;
		invalidate();
	}	
	
	public void setTitlePrefix(String title){
		this.titlePrefix 		= title;
		invalidate();
	}	

}
