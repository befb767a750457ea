/*
 * Draws a horizontal bar whose filled part shows a fraction from 0 to 1, and turns touches on the
 * bar into fractions sent to a listener. setProgress clamps and stores the value and asks for a
 * redraw, and onDraw paints the whole track inside the padding before drawing the filled part over
 * it. onTouchEvent maps the touch x within the padded width to a fraction and hands it to
 * dispatchProgress, which posts the listener call to the view's message queue. Touches never
 * change progress themselves; the fill only moves when a caller calls setProgress.
 */
package com.ralvivex.listening.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvivex.listening.R;

public class ProgressScroller extends View{
    public int trackColor, progressColor;
    public float progress;
    /**
     * The last fraction sent to the listener; move events are compared with it so small changes
     * are skipped.
     */
    public float lastFraction;
    public interface OnProgressScrollListener {
        public void onProgressScrolled(float progress);
    }
    /**
     * All three constructors call this, so each starts with the same two colors and zero progress.
     */
    public void initDefaults(Context context) {
        trackColor = 0xffd7e4bb;
        Resources resources = context.getResources();
        progressColor = resources.getColor(R.color.my_action_bar_dark_bg);
        progress = 0;
    }
 
	public OnProgressScrollListener scrollListener;
    public ProgressScroller(Context context) {
        super(context);
        initDefaults(context);
    }

    public ProgressScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context);
    }

    public ProgressScroller(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initDefaults(context);
    }
    
    public Paint p = new Paint();
    /**
     * The call is posted instead of made directly, so the listener runs later on the view's queue,
     * after the touch handler has returned; the value travels as a captured final argument.
     */
    public final void dispatchProgress(final float progress) {
    	post(new Runnable() {
			@Override
			public void run() {
				scrollListener.onProgressScrolled(progress);
			}
        });
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) return;

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        int tw = width-pl-getPaddingRight();
        // Fill width in pixels, truncated by the cast; e.g. a padded track of 200 px at progress
        // 0.25 gives 50.
        int x = (int)(tw*progress);

        p.setAntiAlias(false);
        p.setStyle(Paint.Style.FILL);

        p.setColor(trackColor);
        // The track is drawn first so the fill rectangle drawn next covers its left part.
        canvas.drawRect(pl, pt, width - pr, height - pb, p);

        p.setColor(progressColor);
        canvas.drawRect(pl, pt, pl + x, height-pb, p);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        // With no listener the touch is not consumed, so the event passes on.
        if(scrollListener == null)
            return false;
        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int width = getWidth();
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // E.g. width 220 with 10 px padding on each side and x 60 gives (60-10)/200 = 0.25; a
            // down outside 0..1 falls through to super.
            float fraction = (event.getX() - pl)/(width-pl-pr);
            if(fraction >= 0 && fraction <= 1) {
                dispatchProgress(fraction);
                lastFraction = fraction;
                return true;
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            // Same mapping as on down; with lastFraction 0.30, a move to 0.34 is dropped, while
            // 0.36 is sent and becomes the new reference.
            float fraction = (event.getX() - pl)/(width-pl-pr);
            if(fraction >= 0 && fraction <= 1) {
                // only report moves larger than 5% of the track
                if(Math.abs(fraction - lastFraction) > 0.05f) {
                    dispatchProgress(fraction);
                    lastFraction = fraction;
                }
                
            }
            // Every move is consumed, even when it is out of range or too small, so the rest of
            // the gesture stays with this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnProgressScrollListener(OnProgressScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.4 is stored as 1 and -0.2 as 0.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }
}
