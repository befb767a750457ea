/*
 * Horizontal progress bar that fills a rectangle from the left edge across a fraction of the view
 * width, in a color read from resources. setProgress clamps the fraction to 0..1 and asks for a
 * redraw.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivex.listening.R;

public class ProgressIndicator 
extends 		View{
	
	public int 				color;
    public float 				progress;
    /**
     * Reused across draws; onDraw sets every property it relies on before drawing.
     */
    public Paint 				paint = new Paint ();
    
    public ProgressIndicator(Context context) {
        super(context);
        init(context);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);		
        init(context);
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Shared by all three constructors, so color and progress start the same whichever one runs.
     */
    public void init(Context context) {
        color 				=  context.getResources().getColor(R.color.my_action_bar_bg);
        progress 			= 0.0f;
    }
   
    public float getProgress() {
        return progress;
    }
    
    @Override 
    public void onDraw(Canvas canvas) {

        int 		width = getWidth();
        int 		height = getHeight();
        // Nothing is drawn until layout gives the view a size.
        if (width==0 || height==0) return;
        
        // Truncates to whole pixels. Example: width 250 with progress 0.5 gives 125; progress 1.0
        // fills the full width.
        int 		indicatorWidth = (int) (width * progress);        
        
        paint.setAntiAlias (false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(0, 0, indicatorWidth, height, paint);
        
    }    
    

    public void setProgress(float value) {
        
        // Example: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        progress = Math.max (0.0f,  Math.min (1.0f,  value));
        
        invalidate ();        
    }
    
}
